package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A change of comments in one repository on a hosting server, run in a background job.
 */
@FunctionalInterface
public interface CommentOperation {
    void run(@NotNull ClientEnvironment environment, @NotNull HostingRepository root, @NotNull OperationContext context,
             @NotNull RepoConfig localRepository, @NotNull RemoteTracking remoteSettings, @NotNull PromptPolicy prompt,
             @NotNull ProgressDialog dialog, @NotNull CommitFilter filter, @NotNull Labelled target) throws GitException;
}
