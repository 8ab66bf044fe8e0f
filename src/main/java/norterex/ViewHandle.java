package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * A handle on a view of a repository context: the view model, the command runner made for it, the
 * foreground and background executors and the pooled session.
 */
public final class ViewHandle {
    private final FileOps tracker;
    private final Executor foreground;
    private final Executor background;
    private final PoolRepository session;
    private final RepoViewModel viewModel;

    public ViewHandle(@NotNull FileOps tracker, @NotNull Executor foreground, @NotNull Executor background,
            @NotNull PoolRepository session, @NotNull RepoViewModel viewModel) {
        this.tracker = tracker;
        this.foreground = foreground;
        this.background = background;
        this.session = session;
        this.viewModel = viewModel;
    }
}
