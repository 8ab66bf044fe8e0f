package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A checkout to run in a repository, with the progress dialog and the cancel token it runs
 * with, and the callback told when it ends.
 */
public record CheckoutJob(@NotNull GitEnvironment environment, @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull CheckoutCallback callback) {
}
