package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Resolve Conflicts in the repositories' context menu: the merge of the tracked branch of
 * {@link ResolveConflictsAction}, shown only for one selected repository.
 */
final class ResolveConflictsContextAction extends SelectionAction {
    private final MergeController mergeController;

    ResolveConflictsContextAction(@NotNull MergeController mergeController, @NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        this.mergeController = mergeController;
        setText("Resolve Conflicts");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return model.getSingleItem() != null && model.getSingleItem().hasWorkTree();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return model.getSingleItem() != null;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final ScannedRepo repo = model.getSingleItem();
        if (repo != null) {
            ResolveConflictsAction.mergeTracked(mergeController, repo, ctx);
        }
    }
}
