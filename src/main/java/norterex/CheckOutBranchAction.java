/*
 * Drop action that checks out a branch ref. When run, it builds a checkout operation for the
 * stored ref, using the owning handler's settings and command factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckOutBranchAction extends DropAction {
	final RefName ref;
	final LogDragDropHandler owner;

	CheckOutBranchAction(LogDragDropHandler owner, String id, String title, GitEnvironment settings, DropService dropService, RefName ref) {
		super(id, title, settings, dropService);

		this.owner = owner;
		this.ref = ref;
	}

	@Override
	@NotNull
	protected GitOperation createOperation(@NotNull GitEnvironment environment, @NotNull UiContext ui) {
		// The ref itself, not a resolved commit, is the checkout target. The other target
		// arguments are null and false.
		return new CheckoutOperation(environment, CheckoutTargets.of(ref, null, false, false), owner.settings, owner.commandFactory, ui);
	}
}
