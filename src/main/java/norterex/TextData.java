package norterex;

import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;

/**
 * A text split into lines, as a diff compares it.
 */
public final class TextData {
    @NotNull
    private final RawText text;

    public TextData(@NotNull byte[] content) {
        this.text = new RawText(content);
    }

    @NotNull
    RawText getRawText() {
        return text;
    }

    public int size() {
        return text.size();
    }

    /** The line (0-based) without its line end. */
    @NotNull
    public String getLine(int index) {
        return text.getString(index);
    }
}
