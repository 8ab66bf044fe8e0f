package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Unregister: removes a submodule's registration and its working tree (git submodule deinit); the submodule stays recorded in the repository, and an initialize brings it back.
 */
final class SubmoduleUnregisterHandler extends SubmoduleCommandHandler {
    static final String[] ARGUMENTS = {"deinit", "--force"};

    SubmoduleUnregisterHandler(@NotNull RepositoryState repoState, @NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull TaskGroup taskGroup) {
        super(context, taskGroup, "Unregister Submodule", ARGUMENTS);
    }
}
