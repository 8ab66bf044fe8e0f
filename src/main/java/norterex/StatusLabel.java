package norterex;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The status line of a repository window ("Please wait" while busy).
 */
public final class StatusLabel {
    @NotNull
    private final Label label;

    public StatusLabel(@NotNull Label label) {
        this.label = label;
    }

    public void setText(@NotNull String text) {
        if (!label.isDisposed()) {
            label.setText(text);
        }
    }

    public void clear() {
        setText("");
    }
}
