package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background step that reads repositories through the client factory and returns what to show
 * the user afterwards on the UI thread (null for nothing).
 */
@FunctionalInterface
interface ClientJob {
    @Nullable
    OperationResult run(@NotNull ClientFactory client, @NotNull ProgressDialog progressDialog, @NotNull CommitFilter filter,
                        @NotNull UiContext uiContext) throws GitException;
}
