/*
 * Asks once whether to update all submodules to their recorded commits and, on confirmation, hands
 * the repository to the shared updater; the quick variant does the same without asking.
 */
package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Update: after a confirmation, checks out the recorded commit in every submodule,
 * cloning the missing ones (see {@link SubmoduleUpdater}).
 */
final class SubmoduleUpdateHandler extends RepositoryJobHandler {
    private final SubmoduleUpdater updater;

    SubmoduleUpdateHandler(@NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull SubmoduleUpdater updater) {
        super(context);
        this.updater = updater;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && !listSubmodules(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        // The question covers every submodule at once, so no submodule is chosen here; the detail
        // line says that missing ones get cloned.
        new ConfirmDialog("sgSubmoduleUpdate", "Update Submodules", "Do you want to update all submodules to the commits the repository records?",
                "Missing submodules are cloned.", "Update", false, context.getUiContext()).show(new Callback() {
            @Override
            protected void onConfirm() {
                updater.update(repository);
            }
        });
    }
}
