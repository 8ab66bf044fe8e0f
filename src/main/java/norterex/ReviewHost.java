package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The window a review handler works in: its UI context and the runner of its background jobs.
 */
public interface ReviewHost {
    @NotNull
    UiContext getUiContext();

    @NotNull
    JobRunner getJobRunner();
}
