package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Check Out File: asks for a revision (the last one asked, kept in the checkout options, at
 * first HEAD) and writes the selected files as they are in it to the index and the working tree
 * ("git checkout REVISION -- files").
 */
final class CheckoutFileHandler implements SelectionActionHandler {
    private final ConfigNode options;
    private final ActionContext context;

    CheckoutFileHandler(@NotNull ConfigNode options, @NotNull ActionContext context) {
        this.options = options;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return !LocalChanges.selectedFiles(selection).isEmpty();
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final List<Labelled> files = LocalChanges.selectedFiles(selection);
        final String revision = LocalChanges.dialogs().askText("Check Out File", "Check out the selected files from the revision:",
                options.getString("revision", "HEAD"), context.getUiContext());
        if (files.isEmpty() || revision == null || revision.isBlank()) {
            return;
        }
        options.putString("revision", revision.trim());
        LocalChanges.run(context, checkout(files.get(0).getEnvironment(), revision.trim(), files), "Check Out");
    }

    @NotNull
    static LocalGitJob checkout(@NotNull GitEnvironment root, @NotNull String revision, @NotNull List<? extends Labelled> files) {
        return new LocalGitJob(root, "checkout", LocalChanges.arguments(List.of(revision), files), "checkout");
    }
}
