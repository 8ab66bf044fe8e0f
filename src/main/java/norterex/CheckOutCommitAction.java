/*
 * Drop action that checks out one commit by id. It builds the operation the same way as the branch
 * checkout, reusing the owning handler's settings and command factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckOutCommitAction extends DropAction {
	final CommitId commit;
	final LogDragDropHandler owner;

	CheckOutCommitAction(LogDragDropHandler owner, String id, String title, GitEnvironment settings, DropService dropService, CommitId aCommitId) {
		super(id, title, settings, dropService);

		this.owner = owner;
		commit = aCommitId;
	}

	@Override
	@NotNull
	protected GitOperation createOperation(@NotNull GitEnvironment environment, @NotNull UiContext ui) {
		// The id is wrapped in a ResolvedRevision so the same CheckoutTargets factory that takes
		// refs can take a commit.
		return new CheckoutOperation(environment, CheckoutTargets.of(new ResolvedRevision(commit), null, false, false), owner.settings, owner.commandFactory, ui);
	}

}
