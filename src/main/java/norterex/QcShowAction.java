package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * QC > Show of a repository window (only while QC support is on): tells whether the window is
 * connected to QC.
 */
final class QcShowAction extends SelectionAction {
    private final QcBridge bridge;

    QcShowAction(@NotNull QcBridge bridge, @NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull ServiceLocator services) {
        super(model, ctx);
        this.bridge = bridge;
        setText("Show");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return bridge.isEnabled();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        MessageDialogs.showMessage("qcShow", "QC", bridge.isConnected() ? "The window is connected to QC." : "The window is not connected to QC.", null, false, ctx.getUiContext());
    }
}
