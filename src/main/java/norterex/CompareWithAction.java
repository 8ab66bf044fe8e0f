/*
 * Adds a Compare With... action to a repository window. For exactly one selected file, it asks the
 * user for a second file and diffs the two with git diff --no-index through the services' command
 * launcher. It then shows either the diff or a note that the files are equal in a message dialog.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Compare With... of a repository window: compares the selected file with another file the user
 * chooses and shows the differences.
 */
final class CompareWithAction extends SelectionAction {
    private final ServiceLocator services;

    CompareWithAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull TextMergerService merger, @NotNull ServiceLocator services) {
        super(model, ctx);
        this.services = services;
        setText("Compare With...");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        // The action is enabled only when the selection yields exactly one file.
        return ExternalToolHandlers.selectedFiles(model).size() == 1;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final Path file = ExternalToolHandlers.selectedFiles(model).get(0);
        final Path other = new SwtActionDialogs().askFile("Compare " + file.getFileName() + " With", false, ctx.getUiContext());
        // A null path means the file dialog was closed without a choice, so nothing is compared.
        if (other == null) {
            return;
        }
        final String diff = compare(services.getCommandLauncher(), file, other);
        // An empty diff text is reported as equal files, with the diff itself left empty.
        MessageDialogs.showMessage("compareWith", "Compare With", diff.isEmpty() ? "The files are equal." : file + " and " + other + ":", diff, true, ctx.getUiContext());
    }

    /**
     * The differences between the two files, empty when they are equal.
     */
    @NotNull
    static String compare(@NotNull FileOps executor, @NotNull Path file, @NotNull Path other) {
        // --no-index lets git diff two arbitrary paths outside any index, and -- keeps a path
        // beginning with "-" from being read as an option; the command runs in the first file's
        // directory.
        return CompareHandler.diff(executor, file.getParent(), List.of("--no-index", "--", file.toString(), other.toString()));
    }
}
