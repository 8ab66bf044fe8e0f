/*
 * Receives the results of the refresh problem checks: one callback for each kind of problem, plus
 * calls for a healthy repository and for a finished check. NO_OP offers an implementation that
 * ignores every report.
 */
package norterex;

import java.nio.file.Path;

public interface RefreshProblemListener {
    /**
     * A shared instance that ignores all reports.
     */
    RefreshProblemListener NO_OP = new NoOpRefreshProblemListener();

    void reportNestedGitDir(Path workTree, Path gitDir, Path oldGitDir, RepoPath repoPath);

    void reportWorktreeMismatch(Path workTree, Path worktree, RepoPath repoPath);

    void reportGitFileProblem(Path workTree, RepoPath repoPath, boolean gitDirProblem, boolean worktreeProblem);

    void reportNestedRepository(Path worktree, RepoPath treeRepoPath);

    void reportAutoCrlfProblem(Path worktree, RepoPath treeRepoPath);

    void reportBrokenRepository(Path worktree, RepoPath treeRepoPath);

    void reportNonUtf8Encoding(Path worktree, RepoPath treeRepoPath);

    void reportGitSvnCompatibility(Path worktree, RepoPath treeRepoPath);

    void reportHeavyRefsRead(Path worktree, RepoPath treeRepoPath);

    void reportRefsReadWarning(Path worktree, RepoPath treeRepoPath);

    void reportRenameDetectionWarning(Path worktree, RepoPath treeRepoPath);

    void reportReplaceRefs(Path worktree, RepoPath treeRepoPath);

    void reportSlowRefs(Path worktree, RepoPath treeRepoPath);

    /**
     * Called only when no check in the chain found a problem.
     */
    void reportHealthyRepository(RepoRoot path);

    /**
     * Called after every check run that does not throw, whether or not a problem was found.
     */
    void reportCheckCompleted(RepoRoot path);
}
