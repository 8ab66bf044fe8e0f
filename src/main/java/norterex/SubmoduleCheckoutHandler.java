package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Submodules > Check Out: checks out the commit the repository records in a submodule, as a detached HEAD, cloning the submodule first when needed.
 */
final class SubmoduleCheckoutHandler extends SubmoduleCommandHandler {
    static final String[] ARGUMENTS = {"update", "--init", "--checkout"};

    SubmoduleCheckoutHandler(@NotNull ActionContext context, @NotNull AppEnvironment env, @NotNull TaskGroup taskGroup) {
        super(context, taskGroup, "Check Out Submodule", ARGUMENTS);
    }
}
