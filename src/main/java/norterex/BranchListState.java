package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The selected nodes of the branch list (directories or message mode).
 */
public final class BranchListState implements ListModelView, BranchModelView {
    public static final BranchListState EMPTY = new BranchListState(Collections.emptySet());

    @NotNull
    private final Set nodes;

    public BranchListState(@NotNull Set nodes) {
        this.nodes = Collections.unmodifiableSet(nodes);
    }

    @NotNull
    public Set getNodes() {
        return nodes;
    }
}
