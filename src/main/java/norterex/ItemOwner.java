package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The operations on GitLab comments. GitLab keeps comments on commits as they were posted: a
 * reply is a new comment on the same commit, and such comments can't be edited, deleted or
 * resolved through the API.
 */
final class ItemOwner implements CommentOperationFactory {
    private final @NotNull HostingPreferences settings;
    private final @NotNull GitLabVcsSupport owner;

    ItemOwner(@NotNull HostingPreferences settings, @NotNull GitLabVcsSupport owner) {
        this.settings = settings;
        this.owner = owner;
    }

    @NotNull
    @Override
    public CommentOperation createDeleteOperation(@NotNull Comment comment, @NotNull ClientEnvironment environment, @NotNull HostingRepository root,
                                                  @NotNull DefaultActionFactory actionFactory, @NotNull UiContext ui) {
        return refuse("deleted");
    }

    @NotNull
    @Override
    public CommentOperation createEditOperation(@NotNull Comment comment, @NotNull String text) {
        return refuse("edited");
    }

    @NotNull
    @Override
    public CommentOperation createReplyOperation(@NotNull Comment comment, @NotNull String text) {
        return new CommentTarget(owner, settings, ((GitLabComment) comment).getCommitId(), null, text);
    }

    @NotNull
    @Override
    public CommentOperation createAddOperation(@NotNull CommitId commitId, @Nullable RepoPath path, @Nullable Integer line, @NotNull String text) {
        return new CommentTarget(owner, settings, commitId, path, line, text);
    }

    @NotNull
    @Override
    public CommentOperation createResolveOperation(@NotNull CommentNode thread) {
        return refuse("resolved");
    }

    @NotNull
    private static CommentOperation refuse(@NotNull String what) {
        return (environment, root, context, local, remotes, prompt, dialog, filter, target) -> {
            throw new GitException("GitLab comments on commits can't be " + what + ".");
        };
    }
}
