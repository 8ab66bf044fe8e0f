package norterex;

import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * The text field of an {@link InputDialog}.
 */
class TextControl {
    private final Text text;

    TextControl(@NotNull Text text) {
        this.text = text;
    }

    @NotNull
    public Text getTextWidget() {
        return text;
    }
}
