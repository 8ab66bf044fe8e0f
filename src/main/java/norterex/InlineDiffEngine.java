package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the changes inside lines: in each hunk that replaces lines, the i-th new line is compared
 * with the i-th old line, and the part between their common start and end is the change.
 */
public final class InlineDiffEngine {
    private InlineDiffEngine() {
    }

    /**
     * Computes the inner-line changes of the hunks; poll is called for each line and may cancel
     * the computation by throwing {@link CancelledException}.
     */
    @NotNull
    public static Supplier<InlineChanges> compute(@NotNull List<String> oldLines, @NotNull List<String> newLines, boolean modifiedOnly,
                                                  @NotNull List<LineEdit> hunks, @NotNull DiffConfig config, @NotNull Runnable poll) {
        final Map<Integer, int[]> ranges = new HashMap<>();
        for (LineEdit hunk : hunks) {
            if (modifiedOnly && (hunk.getOldCount() == 0 || hunk.getNewCount() == 0)) {
                continue;
            }
            for (int i = 0; i < Math.min(hunk.getOldCount(), hunk.getNewCount()); i++) {
                poll.run();
                final String oldLine = oldLines.get(hunk.getOldStart() + i);
                final String newLine = newLines.get(hunk.getNewStart() + i);
                if (config.ignoreWhitespace() && oldLine.strip().equals(newLine.strip())) {
                    continue;
                }
                int start = 0;
                while (start < oldLine.length() && start < newLine.length() && oldLine.charAt(start) == newLine.charAt(start)) {
                    start++;
                }
                int end = 0;
                while (end < oldLine.length() - start && end < newLine.length() - start
                        && oldLine.charAt(oldLine.length() - 1 - end) == newLine.charAt(newLine.length() - 1 - end)) {
                    end++;
                }
                ranges.put(hunk.getNewStart() + i, new int[] {start, newLine.length() - end});
            }
        }
        final InlineChanges changes = new InlineChanges(ranges);
        return () -> changes;
    }
}
