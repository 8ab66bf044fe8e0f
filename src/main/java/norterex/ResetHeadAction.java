/*
 * Drop action that resets HEAD to the stored commit. It builds a reset operation in
 * ResetMode.DEFAULT with the handler's settings, command factory and view context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResetHeadAction extends DropAction {
	final CommitId commit;
	final LogDragDropHandler owner;

	ResetHeadAction(LogDragDropHandler owner, String id, String title, GitEnvironment settings, DropService dropService, CommitId aCommitId) {
		super(id, title, settings, dropService);

		this.owner = owner;
		commit = aCommitId;
	}

	@Override
	@NotNull
	protected GitOperation createOperation(@NotNull GitEnvironment environment, @NotNull UiContext ui) {
		return new ResetOperation(false, environment, commit, ResetMode.DEFAULT, true, owner.settings, owner.commandFactory, owner.viewContext, ui);
	}

}
