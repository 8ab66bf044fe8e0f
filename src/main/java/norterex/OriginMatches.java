package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a block of the current version came from: the current block, the block it originates in,
 * optionally the block of the immediately preceding version (when the origin was traced further
 * back), and whether the current line is a removed one.
 */
public record OriginMatches(@NotNull OriginRange current, @NotNull OriginRange origin, @Nullable OriginRange previous,
                            boolean removed) {
    @NotNull
    public static OriginMatches create(@NotNull OriginRange current, @NotNull OriginRange origin) {
        return new OriginMatches(current, origin, null, false);
    }

    @NotNull
    public static OriginMatches create(@NotNull OriginRange current, @NotNull OriginRange origin,
                                       @Nullable OriginRange previous, boolean removed) {
        return new OriginMatches(current, origin, previous, removed);
    }
}
