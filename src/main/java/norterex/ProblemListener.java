/*
 * Receives the results of a repository check and turns each one into a notification through the
 * shared RepositoryProblemScheduler. Admin-area and line-ending findings are wrapped in InfoNote
 * objects and passed to reportProblem, which records them per path so they can be dismissed later.
 * Rename-detection findings go through reportSlowRenameDetection. The git-svn, git-replace and
 * slow-refs findings are shown directly under a path-based id and are not recorded. A healthy
 * result clears the recorded problem for that root and runs the hosting-provider and Git-Flow
 * checks.
 */
package norterex;

import java.nio.file.Path;

class ProblemListener implements RefreshProblemListener {
  final RepositoryProblemScheduler scheduler;

  ProblemListener(RepositoryProblemScheduler scheduler) {
    this.scheduler = scheduler;
  }

  @Override
  public void reportNestedGitDir(Path path, Path actualAdminPath, Path expectedParent, RepoPath repoPath) {
    // A misplaced admin directory and a worktree mismatch are errors and cannot be dismissed.
    this.scheduler.reportProblem(path, repoPath, MessageSeverity.ERROR, false, new AdminDirMisplacedProblem(this, repoPath, expectedParent, actualAdminPath));
  }

  @Override
  public void reportWorktreeMismatch(Path path, Path workTree, RepoPath repoPath) {
    this.scheduler.reportProblem(path, repoPath, MessageSeverity.ERROR, false, new WorkTreeMismatchProblem(this, repoPath, workTree));
  }

  @Override
  public void reportNestedRepository(Path path, RepoPath repoPath) {
    // A nested repository is reported with the multiple-remotes text.
    this.scheduler.reportProblem(path, repoPath, MessageSeverity.WARNING, false, new MultipleRemotesProblem(this, repoPath));
  }

  @Override
  public void reportGitFileProblem(Path path, RepoPath repoPath, boolean adminFileAbsolute, boolean worktreeAbsolute) {
    // The constructor takes the worktree flag before the admin-file flag, the reverse of this
    // callback's order.
    this.scheduler.reportProblem(path, repoPath, MessageSeverity.WARNING, false, new AbsolutePathsProblem(this, repoPath, worktreeAbsolute, adminFileAbsolute, path));
  }

  @Override
  public void reportHealthyRepository(RepoRoot root) {
    // Only the entry in activeProblems is removed and dismissed; other problems recorded in
    // problemRegistry for this path stay there.
    RepositoryProblem problem = (RepositoryProblem) this.scheduler.activeProblems.remove(root.getPath());
    if (problem != null) {
      problem.dismiss(false);
    }

    // These checks run on every healthy report; the hosting check warns about each provider at
    // most once per process.
    RepositoryProblemScheduler.checkHostingProviders(root, this.scheduler.repositoryContext, this.scheduler.notificationSink, this.scheduler.hostingProviders, this.scheduler.remoteRegistry, this.scheduler.problemOptions);
    RepositoryProblemScheduler.checkGitFlow(root, this.scheduler.repositoryContext, this.scheduler.notificationSink, this.scheduler.branchModel);
  }

  @Override
  public void reportCheckCompleted(RepoRoot root) {
    this.scheduler.refreshHandler.checkLicense(root);
  }

  @Override
  public void reportAutoCrlfProblem(Path path, RepoPath repoPath) {
    this.scheduler.reportProblem(path, repoPath, MessageSeverity.WARNING, false, new AutocrlfDisabledProblem(this, repoPath, path));
  }

  @Override
  public void reportBrokenRepository(Path path, RepoPath repoPath) {
    // The broken-repository and non-UTF-8 warnings are the only ones created dismissible here.
    this.scheduler.reportProblem(path, repoPath, MessageSeverity.WARNING, true, new LossyCloneWarning(this, repoPath));
  }

  @Override
  public void reportNonUtf8Encoding(Path path, RepoPath repoPath) {
    this.scheduler.reportProblem(path, repoPath, MessageSeverity.WARNING, true, new EncodingWarning(this, repoPath));
  }

  @Override
  public void reportGitSvnCompatibility(Path path, RepoPath repoPath) {
    // Not recorded with the scheduler, so unscheduleRootTasks and reportHealthyRepository leave
    // this notification alone.
    String id = "repository-svn-git-svn-" + PathUtils2.toIdSuffix(path, false);
    (new SvnIntegrationWarning(this, id, null, "The SVN integration will only work with limited functionality.", MessageSeverity.WARNING, this.scheduler.notificationSink, true, this.scheduler.repositoryContext, repoPath, path)).show();
  }

  @Override
  public void reportHeavyRefsRead(Path path, RepoPath repoPath) {
    // Three rename-related callbacks share one title and differ only in the body text passed here.
    this.scheduler.reportSlowRenameDetection(path, repoPath, MessageSeverity.WARNING, false, "rename detection takes a long time because of many untracked files. If possible, try to ignore these files. Otherwise, you may want to disable rename detection for untracked and missing files in the Preferences, section Refresh.");
  }

  @Override
  public void reportRefsReadWarning(Path path, RepoPath repoPath) {
    this.scheduler.reportSlowRenameDetection(path, repoPath, MessageSeverity.WARNING, false, "rename detection for untracked/missing files takes a long time. You may either want to disable rename detection for untracked and missing files or this warning in the Preferences, section Refresh.");
  }

  @Override
  public void reportRenameDetectionWarning(Path path, RepoPath repoPath) {
    this.scheduler.reportSlowRenameDetection(path, repoPath, MessageSeverity.WARNING, false, "rename detection takes a long time. You may either want to disable rename detection or this warning in the Preferences, section Refresh.");
  }

  @Override
  public void reportReplaceRefs(Path path, RepoPath repoPath) {
    String id = "repository-git-replace-" + PathUtils2.toIdSuffix(path, false);
    (new GitReplaceWarning(this, id, null, "git-replace is not supported", MessageSeverity.WARNING, this.scheduler.notificationSink, true, this.scheduler.repositoryContext, repoPath, path)).show();
  }

  @Override
  public void reportSlowRefs(Path path, RepoPath repoPath) {
    String id = "repository-refs-reading-slow-" + PathUtils2.toIdSuffix(path, false);
    (new SlowRefsReadingProblem(this, id, null, "Slow reading of refs", MessageSeverity.WARNING, this.scheduler.notificationSink, true, this.scheduler.repositoryContext, repoPath, path)).show();
  }
}
