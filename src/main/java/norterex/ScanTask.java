package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One scan over a workspace's node tree, run by {@link RepoBase#runScan}.
 */
@FunctionalInterface
public interface ScanTask {
    /**
     * @param tree     the workspace's node tree
     * @param listener collects the scan and index timings
     * @param maxDepth the number of this scan; nodes built by an earlier scan carry a lower one
     */
    void run(@NotNull NodeTree tree, @NotNull ScanListener listener, int maxDepth);
}
