package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Reset: checks out the commit the repository records in a submodule again, discarding the submodule's local changes.
 */
final class SubmoduleResetHandler extends SubmoduleCommandHandler {
    static final String[] ARGUMENTS = {"update", "--init", "--force", "--recursive"};

    SubmoduleResetHandler(@NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull TaskGroup taskGroup) {
        super(context, taskGroup, "Reset Submodule", ARGUMENTS);
    }
}
