package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of the repository state banner for the selected repository: continue and skip a
 * rebase, abort the merge, cherry-pick, revert, rebase or bisect in progress, and mark the
 * bisected commit good or bad. Each runs its git command in the window and then refreshes the
 * window.
 */
final class RepositoryStateActions implements SelectionActionHandler {
    @NotNull
    private final String name;
    @NotNull
    private final RepositoryCommandRunner runner;
    @NotNull
    private final Runnable refresh;
    @Nullable
    private final RepositoryState2 state;

    private RepositoryStateActions(@NotNull String name, @Nullable RepositoryState2 state, @NotNull RepositoryCommandRunner runner,
                                   @NotNull Runnable refresh) {
        this.name = name;
        this.state = state;
        this.runner = runner;
        this.refresh = refresh;
    }

    /**
     * The banner's actions by key: REBASE_CONTINUE, REBASE_SKIP, ABORT, BISECT_GOOD, BISECT_BAD.
     */
    static void register(@NotNull java.util.function.BiConsumer<ActionKey, LoggingInit> registrar, @NotNull ItemSelectionModel selection,
                         @NotNull RepositoryCommandRunner runner, @NotNull Runnable refresh) {
        registrar.accept(ConfigKeys.REBASE_CONTINUE, action("Continue", RepositoryState2.REBASING, selection, runner, refresh));
        registrar.accept(ConfigKeys.REBASE_SKIP, action("Skip", RepositoryState2.REBASING, selection, runner, refresh));
        registrar.accept(ConfigKeys.ABORT, action("Abort", null, selection, runner, refresh));
        registrar.accept(ConfigKeys.BISECT_GOOD, action("Good", RepositoryState2.BISECTING, selection, runner, refresh));
        registrar.accept(ConfigKeys.BISECT_BAD, action("Bad", RepositoryState2.BISECTING, selection, runner, refresh));
    }

    @NotNull
    private static LoggingInit action(@NotNull String name, @Nullable RepositoryState2 state, @NotNull ItemSelectionModel selection,
                                      @NotNull RepositoryCommandRunner runner, @NotNull Runnable refresh) {
        final HandlerAction action = new HandlerAction(new RepositoryStateActions(name, state, runner, refresh), selection);
        action.setName(name);
        return action;
    }

    /**
     * Abort applies in every state but the normal one; the others in their state only.
     */
    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        final ScannedRepo repo = selection.getSingleItem();
        if (repo == null) {
            return false;
        }
        final RepositoryState2 current = repo.getLayout();
        return state != null ? current == state : current != null && current != RepositoryState2.NORMAL;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final ScannedRepo repo = selection.requireSingleItem();
        final List<String> command = command(repo.getLayout());
        runner.run(repo, command.get(0), command.subList(1, command.size()), exitCode -> refresh.run());
    }

    /**
     * The git command line of the action in the repository's state.
     */
    @NotNull
    List<String> command(@NotNull RepositoryState2 current) {
        switch (name) {
            case "Continue":
                return List.of("rebase", "--continue");
            case "Skip":
                return List.of("rebase", "--skip");
            case "Good":
                return List.of("bisect", "good");
            case "Bad":
                return List.of("bisect", "bad");
            default:
                return abortCommand(current);
        }
    }

    /** The git command line that ends the merge, cherry-pick, revert or bisect in progress; in another state a rebase's abort. */
    @NotNull
    static List<String> abortCommand(@NotNull RepositoryState2 current) {
        if (current == RepositoryState2.MERGING) {
            return List.of("merge", "--abort");
        } else if (current == RepositoryState2.CHERRY_PICKING) {
            return List.of("cherry-pick", "--abort");
        } else if (current == RepositoryState2.REVERTING) {
            return List.of("revert", "--abort");
        } else if (current == RepositoryState2.BISECTING) {
            return List.of("bisect", "reset");
        }
        return List.of("rebase", "--abort");
    }
}
