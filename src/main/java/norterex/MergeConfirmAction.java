/*
 * Callback run when the merge confirmation is accepted: it starts a plain merge of the stored
 * branch, neither fast-forward-only nor squash, with the stored hint.
 */
package norterex;

class MergeConfirmAction extends Callback {
	final BranchName commit;
	final RepoRoot state;
	final OperationHint title;
	final MergeController owner;

	MergeConfirmAction(MergeController owner, BranchName commit, RepoRoot state, OperationHint title) {
		this.owner = owner;
		this.commit = commit;
		this.state = state;
		this.title = title;
	}

	@Override
	protected void run() {
		owner.startMerge(commit, false, false, state, title);
	}
}
