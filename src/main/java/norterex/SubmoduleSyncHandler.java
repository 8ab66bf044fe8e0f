package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Sync: copies the URL of a submodule from .gitmodules into the repository's config and the submodule's remote, after the URL changed upstream.
 */
final class SubmoduleSyncHandler extends SubmoduleCommandHandler {
    static final String[] ARGUMENTS = {"sync", "--recursive"};

    SubmoduleSyncHandler(@NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull TaskGroup taskGroup) {
        super(context, taskGroup, "Sync Submodule", ARGUMENTS);
    }
}
