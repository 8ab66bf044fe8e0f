package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A menu entry that only shows a text.
 */
final class LabelItem extends LoggingInit {
    LabelItem(@NotNull String label) {
        super(label);
        setEnabled(false);
    }
}
