package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * QC > Connect of a repository window (only while QC support is on): connects the window to QC.
 */
final class QcConnectAction extends SelectionAction {
    private final QcBridge bridge;

    QcConnectAction(@NotNull ServiceLocator services, @NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        this.bridge = services.getQcSupport();
        setText("Connect");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return !bridge.isConnected();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return bridge.isEnabled();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        bridge.connect();
    }
}
