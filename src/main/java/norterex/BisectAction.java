/*
 * Runs git bisect on the one selected repository that has a work tree. If that repository is
 * already bisecting, the user picks a mark and that subcommand runs. Otherwise the user gives a
 * bad and a good commit and a bisect start runs. The good entry is stored in the options as the
 * next default, and a nonzero exit code brings up an error dialog.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Bisect: starts a bisect between a bad and a good commit (the good one is remembered in
 * the bisect options); while bisecting, marks the checked-out commit good, bad or skipped, or ends
 * the bisect. Git's answers go to the window's output view.
 */
final class BisectAction extends SelectionAction {
    /**
     * Indexed by the choice dialog's answer, so the order must match its labels "Good", "Bad",
     * "Skip", "End bisect": for example, "End bisect" is index 3 and runs "reset".
     */
    static final List<String> MARKS = List.of("good", "bad", "skip", "reset");
    private static final String LAST_GOOD = "lastGood";

    private final RepositoryCommandRunner runner;
    private final ConfigNode options;
    private final AppEnvironment env;
    private final UiContext uiContext;

    BisectAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull RepositoryCommandRunner runner, @NotNull RepositoryState repoState,
                 @NotNull TaskGroup taskGroup, @NotNull ConfigNode options, @NotNull AppEnvironment env, @NotNull UiContext uiContext) {
        super(model, ctx);
        this.runner = runner;
        this.options = options;
        this.env = env;
        this.uiContext = uiContext;
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        // NORMAL allows a new start and BISECTING allows marking; any other state disables the
        // action.
        final RepositoryState2 state = RepositoryJobHandler.getState(model.requireSingleItem());
        return state == RepositoryState2.NORMAL || state == RepositoryState2.BISECTING;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        final ScannedRepo repository = model.getSingleItem();
        return repository != null && repository.hasWorkTree();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final RepoRoot repository = model.requireSingleItem();
        final ActionDialogs dialogs = env.getDialogs();
        if (RepositoryJobHandler.getState(repository) == RepositoryState2.BISECTING) {
            final int mark = dialogs.choose("Bisect", "Mark the checked-out commit, or end the bisect:",
                    List.of("Good", "Bad", "Skip", "End bisect"), 0, uiContext);
            // A negative answer runs nothing.
            if (mark >= 0) {
                run(repository, List.of(MARKS.get(mark)));
            }
            return;
        }
        final String bad = dialogs.askText("Bisect", "Enter the bad commit, which has the problem.", "HEAD", uiContext);
        if (bad == null || bad.isBlank()) {
            return;
        }
        final String good = dialogs.askText("Bisect", "Enter a good commit, which does not have the problem.", options.getString(LAST_GOOD, ""), uiContext);
        if (good == null || good.isBlank()) {
            return;
        }
        // Saved before the run, so a failed start still remembers the entry.
        options.putString(LAST_GOOD, good.trim());
        run(repository, startArguments(bad.trim(), good.trim()));
    }

    @NotNull
    static List<String> startArguments(@NotNull String bad, @NotNull String good) {
        // Bad stays one token, but good is split on whitespace, so several good commits can be
        // given: bad "HEAD" and good "v1 v2" give start, HEAD, v1, v2.
        final List<String> arguments = new ArrayList<>(List.of("start", bad));
        arguments.addAll(List.of(good.split("\\s+")));
        return arguments;
    }

    private void run(@NotNull GitEnvironment root, @NotNull List<String> arguments) {
        runner.run(root, "bisect", arguments, exitCode -> {
            if (exitCode != 0) {
                // The first argument names the subcommand in the message, such as "start" or
                // "skip".
                env.getDialogs().showError("Bisect", "git bisect " + arguments.get(0) + " failed; the output view shows why.", uiContext);
            }
        });
    }
}
