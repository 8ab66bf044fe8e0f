/*
 * Callback for the plain revert confirmation, which reverts the stored commits without committing.
 */
package norterex;

import java.util.List;

class RevertNoCommitAction extends Callback {
  final RepoRoot state;
  final List commits;
  final RevertAction owner;
  
  RevertNoCommitAction(RevertAction owner, RepoRoot state, List commits) {
    this.owner = owner;
    this.state = state;
    this.commits = commits;
  }
  
  @Override
  protected void run() {
    owner.revertCommits(state, commits, false);
  }
}
