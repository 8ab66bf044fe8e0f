package norterex;

import com.miratra.norterex.AppEnvironment;
import org.jetbrains.annotations.NotNull;

/**
 * Open of a file list's context menu: shown for selected files only, and opens them as
 * {@link OpenFileAction} does.
 */
final class OpenFileContextAction extends OpenFileAction {
    OpenFileContextAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull AppEnvironment env, @NotNull ActionContext2 context2) {
        super(model, ctx, env, context2);
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return !ExternalToolHandlers.selectedFiles(model).isEmpty();
    }
}
