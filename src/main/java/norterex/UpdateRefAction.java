/*
 * Drop action that points the dragged ref at the stored commit. It builds the update operation
 * from the ref, the commit and the environment alone, without the handler's settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateRefAction extends DropAction {
	final RefName ref;
	final CommitId commit;
	final LogDragDropHandler owner;

	UpdateRefAction(LogDragDropHandler owner, String id, String title, GitEnvironment settings, DropService dropService, RefName aDraggedRef, CommitId aCommitId) {
		super(id, title, settings, dropService);

		this.owner = owner;
		ref = aDraggedRef;
		commit = aCommitId;
	}

	@Override
	@NotNull
	protected GitOperation createOperation(@NotNull GitEnvironment environment, @NotNull UiContext ui) {
		return new UpdateRefOperation(ref, commit, environment);
	}

}
