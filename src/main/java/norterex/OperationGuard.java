/*
 * Every isBlocked overload ends in the UiContext overload. That overload asks findBlocker for a
 * reason, shows it as a warning and returns true, and in that case the caller must not go on.
 * findBlocker opens the repository with JGit only for the check and closes it again.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stops a command on a repository that is in the middle of a merge, rebase, cherry-pick, revert
 * or bisect (inProgress), or that has conflicting files (conflicts): the user is told what to
 * finish first, and the caller does nothing.
 */
final class OperationGuard {
    private OperationGuard() {
    }

    /**
     * Delegates with the UI context taken from services.
     */
    static boolean isBlocked(@NotNull RepoRoot repo, @NotNull String title, boolean inProgress, boolean conflicts,
                             @Nullable RepoContext repoContext, @Nullable Settings settings, @NotNull Services services) {
        return isBlocked(repo, title, inProgress, conflicts, services.getUiContext());
    }

    /**
     * Same as above for callers that hold ActionContexts; the UI context comes from the last
     * argument.
     */
    static boolean isBlocked(@NotNull RepoRoot repo, @NotNull String title, boolean inProgress, boolean conflicts,
                             @NotNull ActionContext repoContext, @Nullable NotesStore settings, @NotNull ActionContext services) {
        return isBlocked(repo, title, inProgress, conflicts, services.getUiContext());
    }

    /**
     * Returns false without any dialog when nothing blocks; otherwise it returns true only after
     * the warning was shown.
     */
    static boolean isBlocked(@NotNull RepoRoot repo, @NotNull String title, boolean inProgress, boolean conflicts, @NotNull UiContext uiContext) {
        final String reason = findBlocker(repo, inProgress, conflicts);
        if (reason == null) {
            return false;
        }
        MessageDialogs.showWarning("sgOperationBlocked", title, reason, "Finish or abort it first.", false, uiContext);
        return true;
    }

    /** What stops the command, null for nothing. */
    @Nullable
    static String findBlocker(@NotNull GitEnvironment repo, boolean inProgress, boolean conflicts) {
        // findGitDir searches the path and its parents for the git directory; try-with-resources
        // closes the repository on every return.
        try (Repository repository = new FileRepositoryBuilder().findGitDir(repo.getPath().toFile()).build()) {
            // Conflicts are checked before the state. A merge that stopped with conflicts, when
            // both flags are set, therefore reports conflicting files rather than the merging
            // state.
            if (conflicts && repository.readDirCache().hasUnmergedPaths()) {
                return "The repository has conflicting files.";
            }
            final org.eclipse.jgit.lib.RepositoryState state = repository.getRepositoryState();
            // Only SAFE and BARE let the command run; any other state, such as merging or
            // rebasing, blocks it and names the state's description.
            if (inProgress && state != org.eclipse.jgit.lib.RepositoryState.SAFE && state != org.eclipse.jgit.lib.RepositoryState.BARE) {
                return "The repository is in the state '" + state.getDescription() + "'.";
            }
            return null;
        } catch (IOException e) {
            return "The repository can't be read: " + e.getMessage();
        }
    }
}
