package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the changes of the pull request of a thread in the browser.
 */
final class DiffAction extends LoggingInit {
    private final @NotNull OpenUrlAction open;

    DiffAction(@NotNull CommentNode comment, @NotNull RepoKey key, @NotNull ProviderContext context,
               @NotNull DefaultActionFactory actionFactory, @NotNull RemoteInfo kind) {
        super("Show Changes on " + kind.getName());
        this.open = new OpenUrlAction("Show Changes on " + kind.getName(), comment.getHeader().getChangesUrl(), "Show Changes", context.getUiContext());
    }

    @Override
    protected void execute() {
        open.trigger();
    }
}
