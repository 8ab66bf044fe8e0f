package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a hosting provider works with: the UI context and the runner of its background jobs.
 */
public interface ProviderContext {
    @NotNull
    UiContext getUiContext();

    @NotNull
    JobRunner getExecutor();
}
