/*
 * Starts the update of all submodules through the shared updater as soon as it runs, with no
 * dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Update with the modifier key: updates all submodules at once, without asking.
 */
final class SubmoduleQuickUpdateHandler extends RepositoryJobHandler {
    private final SubmoduleUpdater updater;

    SubmoduleQuickUpdateHandler(@NotNull ActionContext context, @NotNull SubmoduleUpdater updater) {
        super(context);
        this.updater = updater;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Disabled for a repository without a working tree or with no submodules.
        return repository.hasWorkTree() && !listSubmodules(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        updater.update(repository);
    }
}
