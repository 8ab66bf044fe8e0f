/*
 * Lets the user pick one of the repository's checked-out submodules and opens its directory as a
 * repository in a window.
 */
package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Open: opens a checked-out submodule as a repository of its own, in a window.
 */
final class SubmoduleOpenHandler extends RepositoryJobHandler {
    private final AppEnvironment env;

    SubmoduleOpenHandler(@NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull TaskGroup taskGroup) {
        super(context);
        this.env = env;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && !listSubmodules(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final java.util.List<String> checkedOut = listSubmodules(repository);
        // A submodule path counts as checked out only when an admin directory is found at it; the
        // others are removed from the choice.
        checkedOut.removeIf(path -> RepoConfig.findAdminDir(repository.getPath().resolve(path)) == null);
        // The chosen path is resolved against the repository and normalized before it is opened.
        open(createRefDialog("sgSubmoduleOpen", "Open Submodule", "Select the checked-out submodule to open.", "", checkedOut, true),
                path -> env.getServices().getWindowManager().openPath(repository.getPath().resolve(path).normalize(), null, true));
    }
}
