package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;
import org.jetbrains.annotations.NotNull;

/**
 * The lines of one file version, in order, by the content they are compared by; a JGit
 * {@link Sequence} so that the diff algorithms can compare two of them ({@link #COMPARATOR}).
 */
public final class PathIndex extends Sequence {
    /** Lines are equal when their contents are. */
    public static final SequenceComparator<PathIndex> COMPARATOR = new SequenceComparator<>() {
        @Override
        public boolean equals(PathIndex a, int ai, PathIndex b, int bi) {
            return a.lines.get(ai).equals(b.lines.get(bi));
        }

        @Override
        public int hash(PathIndex seq, int ptr) {
            return seq.lines.get(ptr).hashCode();
        }
    };

    private final List<LineContent> lines = new ArrayList<>();

    public void add(@NotNull LineContent line) {
        lines.add(line);
    }

    @NotNull
    public LineContent get(int index) {
        return lines.get(index);
    }

    /** The lines from (inclusive) to (exclusive), as a sequence of their own. */
    @NotNull
    public PathIndex slice(int from, int to) {
        final PathIndex result = new PathIndex();
        result.lines.addAll(lines.subList(from, to));
        return result;
    }

    @Override
    public int size() {
        return lines.size();
    }
}
