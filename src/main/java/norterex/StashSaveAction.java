/*
 * Saves a Git stash for a labelled repository, optionally with untracked files and optionally
 * reapplying it afterwards. For a Git build of at least 1.7.7, untracked files are left to the
 * stash service through its flag. For older builds, a status scan collects new, unindexed files
 * into a list, and these are added to the index before the save. The dialog's progress text
 * follows each step, and listeners are told that the labelled path changed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashSaveAction extends GitOperation
{
  private final boolean keepIndex;
  private final boolean includeUntracked;
  private final String message;
  private final boolean reapply;

  public StashSaveAction(GitEnvironment context, boolean keepIndex, boolean includeUntracked, boolean reapply, @Nullable String message)
  {
    super(context);
    this.keepIndex = keepIndex;
    this.includeUntracked = includeUntracked;
    this.message = message;
    this.reapply = reapply;
  }

  @Override
  @Nullable
  protected OperationResult execute(@NotNull Labelled labelled, @NotNull ClientEnvironment env, @NotNull OperationContext progress, @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException
  {
    log.info("Stash save " + labelled + " (keepIndex=" + this.keepIndex + ", reapply" + this.reapply + ")");
    ProgressMonitor2 monitor = progress.getProgressMonitor();
    dialog.setText(Messages.get("Scanning for untracked files"));

    boolean newGit = FileOps.isAtLeast(env.getExecutor().getBuild(), "1.7.7");
    // older Git cannot stash untracked files itself, so they are added to the index first
    if ((this.includeUntracked) && (!newGit)) {
      List files = new ArrayList();

      // The scan starts at the repository root (RepoPath.EMPTY) and stops once the commit filter
      // reports cancellation.
      StatusScanner scanner = StatusScanner.create(StatusSource.of(new ChangeRecord(RepoPath.EMPTY, ChangeKind.UNSTAGED)), new StatusOptions(env.getRepoAccess(), env.getExecutor(), new MatchConfig(true, false)), filter::isCancelled);

      // The collector appends to files, which is read right after the scan returns.
      scanner.scan(scanner.getPathMatcher(), new UntrackedFileCollector(this, filter, files));
      if (!files.isEmpty()) {
        dialog.setText(Messages.get("Adding untracked files"));
        env.getIndexOps().add(files, false, monitor, dialog);
      }
    }
    dialog.setText(Messages.get("Saving stash"));
    // The untracked flag is true only for newer builds. Example: includeUntracked true on build
    // 1.7.6 adds the files first, then saves with false.
    Graft graft = env.getStashService().save(this.keepIndex, (this.includeUntracked) && (newGit), this.message, monitor);

    // Reapplying needs the id of the saved stash, so nothing is applied when save returns null.
    if ((this.reapply) && (graft != null)) {
      env.getStashService().apply(graft.getId(), true, false, monitor);
    }
    // The notice is sent whether or not a stash was created or reapplied.
    prompt.notifyChanged(labelled, ChangeKind.UNSTAGED, false);
    return null;
  }
}
