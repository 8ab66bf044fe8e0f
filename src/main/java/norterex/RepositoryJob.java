package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background job on a repository that acts as the repository's default identity and may show
 * UI. (Not {@link RepositoryTask}, which is a step of the setup wizard.)
 */
abstract class RepositoryJob extends GitOperation {
    private final @NotNull UiContext ui;

    protected RepositoryJob(@NotNull GitEnvironment env, @NotNull UiContext ui) {
        super(env);
        this.ui = ui;
    }

    protected abstract void execute(@NotNull ClientEnvironment env, @NotNull Identity identity, @NotNull OperationContext operation,
                                    @NotNull PromptPolicy prompt, @NotNull ProgressDialog progress, @NotNull CommitFilter filter,
                                    @NotNull UiContext ui) throws GitException;

    @Override
    protected @Nullable OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env,
                                                @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                                @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
        execute(env, env.getLocalRepository().getDefaultIdentity(), ctx, prompt, dialog, filter, ui);
        return null;
    }
}
