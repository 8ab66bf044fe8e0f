package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * QC > Disconnect of a repository window (only while QC support is on): ends the window's QC
 * connection.
 */
final class QcDisconnectAction extends SelectionAction {
    private final QcBridge bridge;

    QcDisconnectAction(@NotNull QcBridge bridge, @NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        this.bridge = bridge;
        setText("Disconnect");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return bridge.isConnected();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return bridge.isEnabled();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        bridge.disconnect();
    }
}
