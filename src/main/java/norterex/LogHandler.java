package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Log command of a repository window: opens the log window of the selected repository, or,
 * with files selected, the log of the first of them.
 */
final class LogHandler implements SelectionActionHandler {
    private final ActionContext context;

    /**
     * refStore is the window's repository; the log is of the selection.
     */
    LogHandler(@NotNull RefStore refStore, @NotNull ActionContext context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return selection.getSingleItem() != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        if (!ExternalToolHandlers.selectedFiles(selection).isEmpty()) {
            BlameHandler.openFileView(context.getServiceLocator(), ExternalToolHandlers.selectedFiles(selection), OpenTarget.log);
            return;
        }
        context.getServiceLocator().getWindowManager().openPath(selection.requireSingleItem().getPath(), WindowMode.log, true);
    }
}
