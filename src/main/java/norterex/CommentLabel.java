/*
 * A menu action named after the remote kind that opens the review's reference URL in the browser,
 * through an OpenUrlAction built once in the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the pull request of a branch-tree entry in the browser.
 */
final class CommentLabel extends LoggingInit {
    private final @NotNull OpenUrlAction open;

    CommentLabel(@NotNull ReviewNode node, @NotNull RepoKey key, @NotNull ProviderContext context, @NotNull RemoteInfo kind) {
        super("Open on " + kind.getName());
        this.open = new OpenUrlAction("Open on " + kind.getName(), node.getReview().getReference(), "Open Pull Request", context.getUiContext());
    }

    @Override
    protected void execute() {
        open.trigger();
    }
}
