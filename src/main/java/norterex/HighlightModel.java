package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The text a table search last looked for, kept for the views that highlight it.
 */
public final class HighlightModel {
    @Nullable
    private String text;

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }
}
