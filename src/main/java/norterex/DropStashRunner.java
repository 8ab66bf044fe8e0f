package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the drop of stashes ({@link DropStashesOperation}) in the window's job runner; a failure is
 * shown over the window.
 */
final class DropStashRunner {
    private DropStashRunner() {
    }

    /** The stashes are the stash commits, dropped in their order. */
    static void run(@NotNull List stashes, @NotNull RepoRoot repoRoot, @NotNull ActionContext context, @NotNull UiContext ui) {
        LocalChanges.run(context, new DropStashesOperation(repoRoot, stashes), "Drop Stash");
    }
}
