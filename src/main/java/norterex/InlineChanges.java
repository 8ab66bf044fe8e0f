package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The changes inside the lines of a compare: for each changed line of the new side (by index) the
 * changed part as {start, end} (end exclusive) of its text.
 */
public record InlineChanges(@NotNull Map<Integer, int[]> changedRanges) {
}
