package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the line of one file version that corresponds to a line of another version of the same
 * blame: the very same line when it is unchanged between them, else the line that replaced it.
 */
public final class InnerlineMatcher {
    @NotNull private final BlameSource source;

    public InnerlineMatcher(@NotNull BlameSource source) {
        this.source = source;
    }

    /** The index in rev of the line at index line of previousRev, null when there is none. */
    @Nullable
    public Integer findMatch(int line, @NotNull CommitPath previousRev, @NotNull CommitPath rev) {
        final BlameVersion from = Assertions.notNull(source.getBlameData(previousRev));
        final BlameVersion to = Assertions.notNull(source.getBlameData(rev));
        if (line < 0 || line >= from.size()) {
            return null;
        }
        // Towards newer versions through the lines that replaced it, then towards older ones
        // through the lines it replaced.
        for (boolean newer : new boolean[] {true, false}) {
            BlameLine current = from.getLine(line);
            for (int step = 0; current != null && step < 1000; step++) {
                final int index = to.indexOf(current);
                if (index >= 0) {
                    return index;
                }
                current = newer ? current.childA() : current.getPrevious();
            }
        }
        return null;
    }
}
