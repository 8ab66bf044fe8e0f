/*
 * Implements every RefreshProblemListener callback with an empty body, so it drops all problem
 * reports and also the healthy and check-completed notifications. RefreshProblemListener.NO_OP
 * holds an instance, for callers that must pass a listener but do not want any reports.
 */
package norterex;

import java.nio.file.Path;

class NoOpRefreshProblemListener implements RefreshProblemListener
{
    @Override
    public void reportNestedGitDir(Path workTree, Path gitDir, Path oldGitDir, RepoPath repoPath) {
    }

    @Override
    public void reportWorktreeMismatch(Path workTree, Path worktree, RepoPath repoPath)
    {
    }

    @Override
    public void reportGitFileProblem(Path workTree, RepoPath path, boolean gitDirProblem, boolean worktreeProblem)
    {
    }

    @Override
    public void reportNestedRepository(Path worktree, RepoPath treeRepoPath)
    {
    }

    /**
     * Even the final status callbacks do nothing, so code that waits for reportCheckCompleted
     * through this listener is never notified.
     */
    @Override
    public void reportHealthyRepository(RepoRoot repository)
    {
    }

    @Override
    public void reportAutoCrlfProblem(Path worktree, RepoPath treeRepoPath)
    {
    }

    @Override
    public void reportCheckCompleted(RepoRoot repository)
    {
    }

    @Override
    public void reportBrokenRepository(Path worktree, RepoPath treeRepoPath)
    {
    }

    @Override
    public void reportNonUtf8Encoding(Path worktree, RepoPath treeRepoPath)
    {
    }

    @Override
    public void reportGitSvnCompatibility(Path worktree, RepoPath treeRepoPath)
    {
    }

    @Override
    public void reportHeavyRefsRead(Path worktree, RepoPath treeRepoPath)
    {
    }

    @Override
    public void reportRefsReadWarning(Path worktree, RepoPath treeRepoPath)
    {
    }

    @Override
    public void reportRenameDetectionWarning(Path worktree, RepoPath treeRepoPath)
    {
    }

    @Override
    public void reportReplaceRefs(Path worktree, RepoPath treeRepoPath) {
    }

    @Override
    public void reportSlowRefs(Path worktree, RepoPath treeRepoPath) {
    }
}
