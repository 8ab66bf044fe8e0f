package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One line of a file as {@link FileLineReader} splits it: the raw bytes without line break, and
 * the content it is compared by.
 */
public final class Line {
    private final byte[] bytes;
    private final LineContent content;

    public Line(@NotNull byte[] bytes, @NotNull LineContent content) {
        this.bytes = bytes;
        this.content = content;
    }

    @NotNull
    public byte[] getBytes() {
        return bytes;
    }

    @NotNull
    public LineContent getContent() {
        return content;
    }

    /** Same as {@link #getContent()}. */
    @NotNull
    public LineContent getData() {
        return content;
    }
}
