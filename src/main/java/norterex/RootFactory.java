/*
 * Declares the callback that createRoot uses for the final construction step, so
 * RepoRoot.createWith callers can return their own RepoRoot subclass. Its parameters carry one
 * value per root field in the constructor's order, except that lfs comes right after options, so
 * an implementation must move it, as the lambdas in RepoRoot.open and openWithHead do.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RootFactory {
    RepoRoot createRoot(Path path, @Nullable RepoValidity kind, @NotNull RepositoryState2 layout, boolean primary, @Nullable CommitInfo locator,boolean checkedOut, @Nullable RefName headRef,
                        RefDatabase refStore, @Nullable WorktreeInfo worktreeInfo,
                        @NotNull LabeledPathList branchInfo,
                        @Nullable RebaseState remotes,
                        @Nullable RepoMeta meta,
                        @Nullable RepoExtra extra,
                        @NotNull PathFilter pathFilter,
                        @NotNull RemoteTracking repository, boolean shallow,
                        @Nullable GitFlowConfig options, @Nullable LfsInfo lfs,
                        @Nullable RepoConfigData settings, @Nullable String label,
                        @Nullable HooksInfo hooks, FS fileSystem, boolean dirty, @Nullable Config config,
                        @Nullable SubmoduleInfo submodules
    );
}
