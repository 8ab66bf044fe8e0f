package norterex;

import com.miratra.norterex.AppEnvironment;
import org.jetbrains.annotations.NotNull;

/**
 * File History of a repository window: opens the history (log) of the selected file through the
 * app's window manager, as the --log start option does for a file.
 */
final class FileHistoryHandler implements SelectionActionHandler {
    private final AppEnvironment env;

    FileHistoryHandler(@NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull UrlValidator windows, @NotNull RepositoryViewState viewState) {
        this.env = env;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return ExternalToolHandlers.selectedFiles(selection).size() == 1;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        BlameHandler.openFileView(env.getServices(), ExternalToolHandlers.selectedFiles(selection), OpenTarget.log);
    }
}
