package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Assigns lanes (columns) to commits listed children before parents. Each lane waits for the
 * commit its line leads to; a commit takes the leftmost lane waiting for it (the other lanes waiting
 * for it end there, as merge lines), or the leftmost free lane. Its first parent continues in its
 * lane; other parents not yet waited for get the leftmost free lane.
 */
public final class TreeLayouter {

    /**
     * One row of the graph: the commit, its lane, the lanes in use at this row and, for each of
     * the commit's parents, the lane its line runs down to that parent.
     */
    public record Row(@NotNull Commit commit, int column, int width, @NotNull List<Integer> parentLanes) {
    }

    private TreeLayouter() {
    }

    /**
     * @param placed receives every laid-out commit; a commit listed twice fails.
     */
    @NotNull
    public static List<Row> layoutNodes(@NotNull List<Commit> list, @NotNull LayoutConfig config,
                                        @NotNull GraphOptions options, @NotNull Set<Commit> placed) {
        final List<Commit> lanes = new ArrayList<>();
        final List<Row> rows = new ArrayList<>(list.size());
        for (final Commit commit : list) {
            Assertions.check(placed.add(commit));
            int column = lanes.indexOf(commit);
            if (column < 0) {
                column = freeLane(lanes);
            }
            for (int i = 0; i < lanes.size(); i++) {
                if (lanes.get(i) == commit) {
                    lanes.set(i, null);
                }
            }
            final List<Commit> parents = (List<Commit>)commit.getParentNodes();
            lanes.set(column, parents.isEmpty() ? null : parents.get(0));
            for (int p = 1; p < parents.size(); p++) {
                final Commit parent = parents.get(p);
                if (!lanes.contains(parent)) {
                    lanes.set(freeLane(lanes), parent);
                }
            }
            int width = Math.max(lanes.size(), column + 1);
            while (width > column + 1 && lanes.get(width - 1) == null) {
                width--;
            }
            final List<Integer> parentLanes = new ArrayList<>(parents.size());
            for (final Commit parent : parents) {
                parentLanes.add(parentLanes.isEmpty() ? column : lanes.indexOf(parent));
            }
            rows.add(new Row(commit, column, width, parentLanes));
            while (!lanes.isEmpty() && lanes.get(lanes.size() - 1) == null) {
                lanes.remove(lanes.size() - 1);
            }
        }
        return rows;
    }

    private static int freeLane(List<Commit> lanes) {
        final int free = lanes.indexOf(null);
        if (free >= 0) {
            return free;
        }
        lanes.add(null);
        return lanes.size() - 1;
    }
}
