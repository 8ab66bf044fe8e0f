package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of a graph layout: the rows (commit and lane) in display order and the commits shown as
 * nodes, plus the state the layout was built from (repository, root refs, loaded/done flags).
 */
public abstract class GraphLayoutBase implements Graph {
    @NotNull
    private final GitEnvironment environment;
    private final Set roots;
    private final boolean fullyLoaded;
    private final boolean filtered;
    private final boolean done;
    private final int expectedSize;
    private List<TreeLayouter.Row> rows = Collections.emptyList();
    private final Map<Commit, TreeLayouter.Row> rowByCommit = new HashMap<>();
    private List<Commit> nodes = Collections.emptyList();

    protected GraphLayoutBase(@NotNull GitEnvironment environment, @NotNull Set roots, boolean fullyLoaded,
                              boolean filtered, boolean done, int expectedSize) {
        this.environment = environment;
        this.roots = roots;
        this.fullyLoaded = fullyLoaded;
        this.filtered = filtered;
        this.done = done;
        this.expectedSize = expectedSize;
    }

    @NotNull
    public GitEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    public GitEnvironment forRepository() {
        return environment;
    }

    @NotNull
    public Set getRoots() {
        return roots;
    }

    /** The repository, by its directory. */
    @Override
    @NotNull
    public GitEnvironment getCommit() {
        return new ClientRequest(environment.getPath());
    }

    /** Whether the walk that produced this layout ran to the end. */
    @Override
    public boolean isComplete() {
        return fullyLoaded;
    }

    /**
     * False while the walk that produced this layout was cut short (an interim result).
     */
    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public boolean isDone() {
        return done;
    }

    protected boolean isUnfiltered() {
        return !filtered;
    }

    /**
     * Rebuilds the child links of the listed commits (and of their parents) from their parent
     * links, so children outside the list are dropped. With updateLevels each commit's level
     * becomes its index in the list.
     */
    protected static void relinkNodes(@NotNull List<Commit> list, boolean updateLevels) {
        for (final Commit commit : list) {
            commit.clearChildren();
            for (final Commit parent : (List<Commit>)commit.getParentNodes()) {
                parent.clearChildren();
            }
        }
        for (final Commit commit : list) {
            for (final Commit parent : (List<Commit>)commit.getParentNodes()) {
                parent.linkChild(commit);
            }
        }
        if (updateLevels) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setLevel(i);
            }
        }
    }

    /**
     * Makes sure every commit comes before its parents in the list, keeping the given order where
     * it already does: a commit is taken as soon as all of its listed children are taken, the
     * earliest in the list first. Levels are set to the new indices.
     */
    protected static void fixOrder(@NotNull List<Commit> list) {
        final Map<Commit, Integer> index = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            index.put(list.get(i), i);
        }
        final Map<Commit, Integer> pendingChildren = new HashMap<>();
        final PriorityQueue<Commit> ready = new PriorityQueue<>((a, b) -> Integer.compare(index.get(a), index.get(b)));
        for (final Commit commit : list) {
            int count = 0;
            for (final Commit child : (List<Commit>)commit.getChildren()) {
                if (index.containsKey(child)) {
                    count++;
                }
            }
            pendingChildren.put(commit, count);
            if (count == 0) {
                ready.add(commit);
            }
        }
        final List<Commit> ordered = new ArrayList<>(list.size());
        while (!ready.isEmpty()) {
            final Commit commit = ready.poll();
            ordered.add(commit);
            for (final Commit parent : new HashSet<Commit>((List<Commit>)commit.getParentNodes())) {
                final Integer count = pendingChildren.get(parent);
                if (count != null) {
                    pendingChildren.put(parent, count - 1);
                    if (count == 1) {
                        ready.add(parent);
                    }
                }
            }
        }
        // A cycle leaves commits behind; the graph would be broken.
        Assertions.check(ordered.size() == list.size());
        list.clear();
        list.addAll(ordered);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setLevel(i);
        }
    }

    /**
     * Takes the laid-out rows; the commits passing isNode are the nodes of this layout (the others,
     * such as the working tree rows, are only shown).
     */
    protected void filterNodes(@NotNull List<TreeLayouter.Row> rows, @NotNull Predicate<Commit> isNode) {
        final List<Commit> nodes = new ArrayList<>(Math.max(expectedSize, rows.size()));
        rowByCommit.clear();
        for (final TreeLayouter.Row row : rows) {
            rowByCommit.put(row.commit(), row);
            if (isNode.test(row.commit())) {
                nodes.add(row.commit());
            }
        }
        this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
        this.nodes = Collections.unmodifiableList(nodes);
    }

    @NotNull
    public List<TreeLayouter.Row> getRows() {
        return rows;
    }

    /**
     * The lane of the commit's row, or null if the commit is not laid out.
     */
    @Nullable
    public TreeLayouter.Row getRow(@NotNull Commit commit) {
        return rowByCommit.get(commit);
    }

    public boolean hasNodes() {
        return !nodes.isEmpty();
    }

    @NotNull
    public List<Commit> getNodes() {
        return nodes;
    }
}
