package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The raw result the origin candidates of a line were made from: the in-place match of the line
 * (null when it has none).
 */
public record MatchAnalysis(@Nullable OriginMatches inPlace) {
}
