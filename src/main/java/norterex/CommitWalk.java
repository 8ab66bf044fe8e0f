package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The walk a filtered log graph is built from: how a kept node is copied, whether a walked node
 * matches, and where kept nodes go. Gives a graph builder its node factory, matcher and consumer;
 * the nodes the builder works on are the walked commits.
 */
public final class CommitWalk {
    @NotNull
    private final CommitMarker.NodeCopier copier;
    @NotNull
    private final CommitMarker.NodeMatcher matcher;
    @NotNull
    private final CommitSink sink;

    public CommitWalk(@NotNull CommitMarker.NodeCopier copier, @NotNull CommitMarker.NodeMatcher matcher, @NotNull CommitSink sink) {
        this.copier = copier;
        this.matcher = matcher;
        this.sink = sink;
    }

    /** A walked commit as a node of the builder; its edges are the commit alone. */
    @NotNull
    public TopoNode walked(@NotNull Commit commit) {
        final List edges = new ArrayList();
        edges.add(commit);
        return new WalkNode(commit, edges);
    }

    /** Makes the node reported for a walked one: a copy of the commit with the refs of all its edges. */
    @NotNull
    public GraphNodeFactory getNodeFactory() {
        return (source, edges, matches) -> {
            final List<RefEntry> refs = new ArrayList<>();
            for (Object edge : edges) {
                for (Object ref : ((Commit) edge).getRefs()) {
                    refs.add((RefEntry) ref);
                }
            }
            return new WalkNode(copier.copy(((WalkNode) source).commit, refs, false), edges);
        };
    }

    @NotNull
    public CommitMatcher getMatcher() {
        return (node, filter) -> matcher.matches(((WalkNode) node).commit, filter != null ? filter : CommitFilter.DEFAULT);
    }

    @NotNull
    public GraphConsumer getConsumer() {
        return node -> sink.consume(((WalkNode) node).commit);
    }

    /** The commit of a node of this walk. */
    @NotNull
    public static Commit getCommit(@NotNull TopoNode node) {
        return ((WalkNode) node).commit;
    }

    /** A node of the walk: a commit and the commits it stands for. */
    private static final class WalkNode implements TopoNode {
        @NotNull
        final Commit commit;
        @NotNull
        final List edges;
        @Nullable
        private RepoPath path;

        WalkNode(@NotNull Commit commit, @NotNull List edges) {
            this.commit = commit;
            this.edges = edges;
        }

        @Override
        public CommitId getCommitId() {
            return commit.getCommitId();
        }

        @Override
        public List getEdges() {
            return edges;
        }

        @Override
        public void addParent(TopoNode parent) {
            commit.addParent(((WalkNode) parent).commit);
        }

        @Override
        public RepoPath getPath() {
            return path;
        }

        @Override
        public void setPath(@Nullable RepoPath path) {
            this.path = path;
        }

        @Override
        public void setSeenCount(int seenCount) {
        }

        @Override
        public void finish() {
        }
    }
}
