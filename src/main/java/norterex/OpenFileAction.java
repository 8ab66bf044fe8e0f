package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import com.miratra.norterex.AppEnvironment;
import org.jetbrains.annotations.NotNull;

/**
 * Open of a repository window's File menu: hands the selected files to the desktop's opener
 * (the setting desktop.opener), which opens each with the program it belongs to.
 */
class OpenFileAction extends SelectionAction {
    private final AppEnvironment env;

    OpenFileAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull AppEnvironment env, @NotNull ActionContext2 context2) {
        super(model, ctx);
        this.env = env;
        setText("Open");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return !ExternalToolHandlers.selectedFiles(model).isEmpty();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        open(ExternalToolHandlers.selectedFiles(model), env.getDialogs(), ctx.getUiContext());
    }

    /**
     * Hands each file to the desktop's opener; a file that can't be handed on is reported.
     */
    static void open(@NotNull List<Path> files, @NotNull ActionDialogs dialogs, @NotNull UiContext uiContext) {
        for (Path file : files) {
            try {
                ExternalToolHandlers.openWithDesktop(file);
            } catch (IOException e) {
                dialogs.showError("Open", file + " could not be opened: " + e.getMessage(), uiContext);
            }
        }
    }
}
