package norterex;

import java.util.Comparator;

/**
 * Orders the rows of a {@link CommitGraph} by role: the selected version first, then its history,
 * then the other versions.
 */
public final class RowComparator implements Comparator<GraphEntry> {
    @Override
    public int compare(GraphEntry a, GraphEntry b) {
        return Integer.compare(a.role().ordinal(), b.role().ordinal());
    }
}
