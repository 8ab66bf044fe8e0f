/*
 * Reverts commits picked from a selection. Subclasses map each selected object to a commit through
 * resolveCommit; revert keeps the non-null results, asks for confirmation and passes them to
 * revertCommits, which submits a RevertJob and reports its result. When isUnmanaged is false, only
 * a plain confirmation that reverts without committing is offered. Otherwise RevertAndCommitAction
 * commits on confirm and reverts without a commit on cancel.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RevertAction {
  private final Services services;
  private final RepoContext repoContext;
  private final Settings settings;
  
  protected RevertAction(Services services, RepoContext repoContext, @NotNull Settings settings) {
    this.services = services;
    this.repoContext = repoContext;
    this.settings = settings;
  }
  
  @Nullable
  protected abstract CommitId resolveCommit(Object selected);

  public void revert(RepoRoot repo, List selection)
  {
    // Only checked-out repositories go through the blocking-operation check.
    if (repo.isCheckedOut() && OperationGuard.isBlocked(repo, RevertTitles.title(), true, false, repoContext, settings, services))
      return;

    // Items that resolve to no commit are skipped; if none remain, no dialog appears.
    final List<CommitId> commits = new ArrayList<>(selection.size());
    for (final Object selected : selection) {
      final CommitId commit = resolveCommit(selected);
      if (commit == null)
        continue;
      commits.add(commit);
    }

    if(commits.isEmpty())
      return;
	  
    UiContext ui = services.getUiContext();
    
    // Wording and the dialog id suffix follow the count: one commit gives "commit" and an id
    // ending in Single, two or more give "commits" and Multiple.
    String noun = commits.size() == 1 ? "commit" : "commits";
    String title = commits.size() == 1 ? "Single" : "Multiple";
    String question = "Do you want to revert the selected " + noun + "?";
    String detail = "This will undo the changes introduced with the selected " + noun + ".";
    String defaultButton = "Revert";
    
    if (!GitFlowConfig.isUnmanaged(repo)) {
      final ConfirmDialog dlg = new ConfirmDialog("sgRevertNoCommitConfirm" + title,
            "Revert", question, detail, "Revert", false, ui);
      dlg.show(new RevertNoCommitAction(this, repo, commits));
      return;
    }
    ConfirmWithOptionDialog dlg = new ConfirmWithOptionDialog("sgRevertAndCommitConfirm" + title,
          "Revert", question, detail, "Revert & Commit", "Revert", true, false, ui);
    dlg.show(new RevertAndCommitAction(this, repo, commits));
  }
  
  /**
   * Shared by both confirmation callbacks; the commit flag decides whether the job commits after
   * each revert.
   */
  final void revertCommits(RepoRoot repo, List commits, boolean commit) {
    RevertJob job = new RevertJob(repo, commits, commit, repoContext, settings, services.getRepositoryRef());
    GitJob.report(services.getJobs().submit(job, new JobOptions("Revert")), services.getUiContext());
  }
}
