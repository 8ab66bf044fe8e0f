package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Scores single alignment steps of a token diff: a pair of equal tokens gains, a pair of unequal
 * tokens and a token left unpaired (a gap) lose.
 */
public final class Differ {
    static final int MATCH = 2;
    static final int MISMATCH = -1;
    static final int GAP = -1;

    private final DifferOptions options;

    public Differ(DifferOptions options) {
        this.options = options;
    }

    public boolean isEqual(@Nullable String token1, @Nullable String token2) {
        if (token1 == null || token2 == null)
            return false;
        return options.isIgnoreCase() ? token1.equalsIgnoreCase(token2) : token1.equals(token2);
    }

    public int score(String token1, String token2) {
        return isEqual(token1, token2) ? MATCH : MISMATCH;
    }
}
