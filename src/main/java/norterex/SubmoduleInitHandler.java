package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Initialize: registers a submodule of .gitmodules in the repository's config, so that an update clones it.
 */
final class SubmoduleInitHandler extends SubmoduleCommandHandler {
    static final String[] ARGUMENTS = {"init"};

    SubmoduleInitHandler(@NotNull RepositoryState repoState, @NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull TaskGroup taskGroup) {
        super(context, taskGroup, "Initialize Submodule", ARGUMENTS);
    }
}
