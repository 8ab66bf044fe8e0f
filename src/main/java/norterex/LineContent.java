package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * The content a line is compared by (whitespace collapsed when asked) with its hash; a key of 0
 * means the hash is computed on first use.
 */
public final class LineContent {
    private long key;
    private final byte[] bytes;

    public LineContent(long key, @NotNull byte[] bytes) {
        this.key = key;
        this.bytes = bytes;
    }


    public long getKey() {
        if (key == 0L) {
            long h = 1125899906842597L;
            for (byte b : bytes) {
                h = 31 * h + b;
            }
            key = h != 0L ? h : 1L;
        }
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LineContent other && getKey() == other.getKey() && Arrays.equals(bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getKey());
    }

    /** Whether the line holds nothing but whitespace. */
    public boolean isBlank() {
        for (byte b : bytes) {
            if (b != ' ' && b != '\t' && b != '\r' && b != '\n' && b != '\f') {
                return false;
            }
        }
        return true;
    }
}
