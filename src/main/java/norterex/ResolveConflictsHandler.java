package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Resolve Conflicts with the modifier key: the same merge of the tracked branch as
 * {@link ResolveConflictsAction}, for the selected repository.
 */
final class ResolveConflictsHandler implements SelectionActionHandler {
    private final MergeController mergeController;
    private final ActionContext context;

    ResolveConflictsHandler(@NotNull MergeController mergeController, @NotNull ActionContext context) {
        this.mergeController = mergeController;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return selection.getSingleItem() != null && selection.getSingleItem().hasWorkTree();
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final ScannedRepo repo = selection.getSingleItem();
        if (repo != null) {
            ResolveConflictsAction.mergeTracked(mergeController, repo, context);
        }
    }
}
