package norterex;

import com.miratra.norterex.AppEnvironment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git Command... on the window's repository: like {@link RepositoryCommandAction}, but runs in
 * the repository of the window's repository state (the repository its log shows) whatever is
 * selected.
 */
final class RepositoryStateCommandAction extends RepositoryCommandAction {
    private final RepositoryState state;

    RepositoryStateCommandAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull RepositoryCommandRunner runner, @NotNull RepositoryState state,
                                 @NotNull RefStore refStore, @NotNull AppEnvironment env, @NotNull AppEnvironment dialogs, @NotNull UiContext uiContext) {
        super(model, ctx, runner, null, env, uiContext);
        this.state = state;
        setText("Git Command in Repository...");
    }

    @Nullable
    @Override
    protected GitEnvironment getRepository(@NotNull ItemSelectionModel model) {
        // the super constructor asks before the state is set
        return state != null ? state.getRepositoryInfo() : null;
    }
}
