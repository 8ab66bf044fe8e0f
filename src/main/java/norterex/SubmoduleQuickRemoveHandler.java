/*
 * Removes a submodule the user picks straight away, with no confirmation, by handing it to the
 * shared remover.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Remove with the modifier key: removes the chosen submodule without asking again.
 */
final class SubmoduleQuickRemoveHandler extends RepositoryJobHandler {
    private final SubmoduleRemover remover;

    SubmoduleQuickRemoveHandler(@NotNull SubmoduleRemover remover, @NotNull ActionContext context) {
        super(context);
        this.remover = remover;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Offered only for a repository with a working tree and at least one submodule.
        return repository.hasWorkTree() && !listSubmodules(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        // Uses the same dialog key as the confirming Remove command.
        open(createRefDialog("sgSubmoduleRemove", "Remove Submodule", "Select the submodule to remove.", "", listSubmodules(repository), true),
                path -> remover.remove(repository, path));
    }
}
