package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Graph builder of a filtered log that keeps only the matching commits, each one on its own:
 * unlike the topological builder it adds no merges that join matches.
 */
public final class PlainGraphBuilder implements GraphBuilder {
    @NotNull
    private final CommitWalk walk;
    @NotNull
    private final GraphNodeFactory factory;
    @NotNull
    private final CommitMatcher matcher;
    @NotNull
    private final GraphConsumer consumer;
    private final Set unreported = new LinkedHashSet();

    public PlainGraphBuilder(GraphContext context, GraphOptions options, @NotNull CommitWalk walk) {
        this.walk = walk;
        factory = walk.getNodeFactory();
        matcher = walk.getMatcher();
        consumer = walk.getConsumer();
    }

    @Override
    public boolean add(TopoNode commitNode, CommitId[] parents, CommitFilter filter) {
        if (!matcher.doesMatch(commitNode, filter)) {
            unreported.addAll(commitNode.getEdges());
            return false;
        }
        final TopoNode node = factory.createFrom(commitNode, commitNode.getEdges(), true);
        node.finish();
        consumer.consume(node);
        return true;
    }

    @Override
    public Set collect(boolean finish, @NotNull CollectContext context) {
        return unreported;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
