/*
 * Confirmation callback offering two outcomes: confirming reverts the stored commits with a
 * commit, and cancelling still reverts them but without one.
 */
package norterex;

import java.util.List;

class RevertAndCommitAction extends ConfirmCallback {
  final RepoRoot state;
  final List commits;
  final RevertAction owner;
  
  RevertAndCommitAction(RevertAction owner, RepoRoot state, List commits) {
    this.owner = owner;
    this.state = state;
    this.commits = commits;
  }
  
  @Override
  protected void onConfirm() {
    owner.revertCommits(state, commits, true);
  }
  
  @Override
  protected void onCancel() {
    owner.revertCommits(state, commits, false);
  }
}
