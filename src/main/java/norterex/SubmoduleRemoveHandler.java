/*
 * Asks which submodule to remove, then asks for confirmation, and only on confirmation hands the
 * path to the shared remover, which does the work.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Remove: removes a chosen submodule from the repository after a confirmation (see
 * {@link SubmoduleRemover}).
 */
final class SubmoduleRemoveHandler extends RepositoryJobHandler {
    private final SubmoduleRemover remover;

    SubmoduleRemoveHandler(@NotNull SubmoduleRemover remover, @NotNull ActionContext context) {
        super(context);
        this.remover = remover;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && !listSubmodules(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        // The second dialog names the chosen path, and only its onConfirm starts the removal.
        open(createRefDialog("sgSubmoduleRemove", "Remove Submodule", "Select the submodule to remove.", "", listSubmodules(repository), true),
                path -> new ConfirmDialog("sgSubmoduleRemoveConfirm", "Remove Submodule", "Do you want to remove submodule '" + path + "'?",
                        "Its working tree and its local clone are deleted; the removal is staged for the next commit.", "Remove", false,
                        context.getUiContext()).show(new Callback() {
                    @Override
                    protected void onConfirm() {
                        remover.remove(repository, path);
                    }
                }));
    }
}
