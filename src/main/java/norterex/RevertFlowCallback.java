/*
 * Runs after RevertDialog closes through an option button. It submits a RevertJob for the one
 * commit the dialog recorded, committing only if the commit option was chosen, and uses the flow's
 * repo context, settings and repository reference.
 */
package norterex;

import java.util.Collections;

class RevertFlowCallback extends Callback {
  
  final RevertDialog dialog;
  final ScannedRepo commit;
  final RevertFlow owner;

  RevertFlowCallback(RevertFlow owner, RevertDialog dialog, ScannedRepo repo) {
    this.owner = owner;
    this.dialog = dialog;
    this.commit = repo;
  }
  
  @Override
  protected void run() {
    CommitId commit = dialog.getCommit();
    RevertJob job = new RevertJob(this.commit, Collections.singletonList(commit), dialog.isCommitChanges(),
        owner.repoContext, owner.settings, owner.flowServices.getRepositoryRef());
    owner.flowServices.getJobs().submit(job, new JobOptions("Revert"));
  }
}
