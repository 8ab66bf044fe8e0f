/*
 * Menu action that stops upstream tracking for the selected branch. Enablement, visibility and the
 * work itself are delegated to a TrackingHelper, and perform first makes sure a branch is
 * selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StopTrackingAction extends SelectionAction {
    private final TrackingHelper tracking = new TrackingHelper();

    public StopTrackingAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        BranchSelection selection = model.getStatusState();
        return tracking.canStop(selection, model.getStashState());
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        if (model.isShowBranches()) {
            // Shown only in branch view, and only when the helper reports that the selection is
            // tracking.
            return tracking.isTracking(model.getStatusState());
        } else {
            return false;
        }
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        // Without a selectable branch, the action returns before the helper is called.
        if (!model.canSelect("Select the branch for which to stop tracking.", true, false, false)) {
            return;
        }
        BranchSelection selection = model.getStatusState();
        tracking.stop(selection, ctx);
    }
}
