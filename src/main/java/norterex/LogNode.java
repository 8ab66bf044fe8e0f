package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the log graph: a commit, or the working-tree node that carries its state.
 */
public class LogNode {
    @Nullable
    private final Commit commit;
    @Nullable
    private final WorkingTreeStatus workingTreeState;

    public LogNode(@Nullable Commit commit, @Nullable WorkingTreeStatus workingTreeState) {
        this.commit = commit;
        this.workingTreeState = workingTreeState;
    }

    @Nullable
    public Commit getCommit() {
        return commit;
    }

    @Nullable
    public WorkingTreeStatus getWorkingTreeState() {
        return workingTreeState;
    }

    /**
     * True when ancestor's commit is reachable from node's commit along parent links. Nodes
     * without a commit have no ancestors.
     */
    public static boolean isAncestor(@NotNull LogNode node, @NotNull LogNode ancestor) {
        return node.commit != null && ancestor.commit != null && Commit.isAncestorOf(node.commit, ancestor.commit);
    }
}
