package norterex;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Extra consistency checks of the log graph's nodes, on when the commit graph assertions are.
 */
final class NodeChecks {

    static final boolean ENABLED = Defaults.getBoolean("commit.graph.assertions", BuildFlags.isDevelopment() && BuildFlags.isDebug());

    private NodeChecks() {
    }

    /**
     * Checks that no node is listed twice and no node is its own parent. Does nothing unless
     * enabled.
     */
    static void verify(@NotNull List<Commit> nodes) {
        if (!ENABLED) {
            return;
        }
        final Set<Commit> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Commit node : nodes) {
            Assertions.check(seen.add(node));
            Assertions.check(!node.getParents().contains(node));
        }
    }
}
