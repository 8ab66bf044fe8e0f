package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.norterex.OpenRequest;
import org.jetbrains.annotations.NotNull;

/**
 * The Blame command of a repository window: opens the blame view of the selected file through
 * the app's window manager, as the --blame start option does.
 */
final class BlameHandler implements SelectionActionHandler {
    private final ActionContext context;
    @NotNull
    private final OpenTarget target;

    /**
     * treeModel is the window's tree; the file comes from the selection.
     */
    BlameHandler(@NotNull ActionContext context, @NotNull TreeModel treeModel) {
        this(context, OpenTarget.blame);
    }

    /** Opens the target's view of the selected file instead (e.g. Investigate: deepGit). */
    BlameHandler(@NotNull ActionContext context, @NotNull OpenTarget target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return ExternalToolHandlers.selectedFiles(selection).size() == 1;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        openFileView(context.getServiceLocator(), ExternalToolHandlers.selectedFiles(selection), target);
    }

    /**
     * Opens the view of the target for the first file; the window manager opens file views off
     * the UI thread.
     */
    static void openFileView(@NotNull ServiceLocator services, @NotNull List<Path> files, @NotNull OpenTarget target) {
        final String file = files.get(0).toString();
        services.getExecutor().execute(() -> services.getWindowManager().openFileView(file, new OpenRequest(target, file, null), ProgressDialog.NONE));
    }
}
