package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a hosting provider works with: the UI context, the runner of its background jobs and
 * the git sessions of its read tasks.
 */
public interface ProviderContext {
    @NotNull
    UiContext getUiContext();

    @NotNull
    JobRunner getExecutor();

    /** Opens the git sessions the read tasks place line comments with (in the commits' diffs). */
    @NotNull
    SessionProvider getSessionProvider();
}
