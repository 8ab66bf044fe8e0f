/*
 * The label of the action and of the wrapped open-URL action both read "Open on" plus the hosting
 * kind's name. execute only triggers the wrapped action, which carries the URL from the comment's
 * header.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the pull request of a thread in the browser.
 */
final class ThreadAction extends LoggingInit {
    private final @NotNull OpenUrlAction open;

    ThreadAction(@NotNull CommentNode comment, @NotNull RepoKey key, @NotNull ProviderContext context,
                 @NotNull DefaultActionFactory actionFactory, @NotNull HostingPreferences preferences,
                 @NotNull CommentOperationFactory operations, @NotNull RemoteInfo kind) {
        super("Open on " + kind.getName());
        this.open = new OpenUrlAction("Open on " + kind.getName(), comment.getHeader().getUrl(), "Open Pull Request", context.getUiContext());
    }

    @Override
    protected void execute() {
        open.trigger();
    }
}
