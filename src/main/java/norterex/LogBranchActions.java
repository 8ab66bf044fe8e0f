package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The log window's actions on the selected commits, which its commit table and branches pane
 * bind: Open checks out the branch of the selected commit (the commit itself when it has none),
 * Select shows the selected commit in the commit table.
 */
final class LogBranchActions {
    private LogBranchActions() {
    }

    static void register(@NotNull LogActions.Registry registry, @NotNull LogSelectionController selection, @NotNull LogView view,
                         @NotNull ServiceLocator services, @NotNull TaskQueue taskQueue) {
        registry.register(LogActionIds.OPEN, new LoggingInit("Check Out") {
            @Override
            protected void execute() {
                final List<Commit> commits = selection.getSelectedCommits();
                final RepoRoot root = view.getCurrentRoot();
                if (commits.size() != 1 || root == null) {
                    return;
                }
                final Commit commit = commits.get(0);
                // git records no branch name: the commit's local branch (the current one, when among them), as the Branches pane checks it out
                final List<String> local = ((List<RefEntry>) commit.getRefs()).stream().filter(ref -> ref.getRef().isLocalBranch())
                        .map(ref -> ref.getRef().getBranchName()).toList();
                final String current = root.getHeadRef() != null ? root.getHeadRef().getBranchName() : null;
                // the branch double-clicked in the Branches pane, when the commit was selected by it
                final RefName requested = view.graphController.getNavigator().getRequestedRef(commit);
                final String branch = requested != null && requested.isLocalBranch() ? requested.getBranchName()
                        : commit.getBranchName() != null ? commit.getBranchName()
                        : local.contains(current) ? current : local.stream().findFirst().orElse(null);
                final String target = branch != null ? branch : commit.getCommitId().getHash();
                taskQueue.execute(() -> {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    final ByteArrayOutputStream err = new ByteArrayOutputStream();
                    final int exitCode = services.getCommandLauncher().execute("checkout", root.getPath(), out, err,
                            InputStream.nullInputStream(), false, null, null, CommandObserver.DEFAULT, target);
                    // what git printed goes to the window's Output pane
                    view.outputController.append(("git checkout " + target + "\n" + out.toString(StandardCharsets.UTF_8) + err.toString(StandardCharsets.UTF_8)).stripTrailing());
                    ApplicationThread.asyncExec(() -> {
                        if (exitCode != 0) {
                            MessageDialogs.showError("sgLogCheckout", "Check Out", "Could not check out " + target + ".",
                                    err.toString(StandardCharsets.UTF_8), true, view.getUiContext());
                        }
                        view.refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT, null);
                    });
                });
            }
        });
        registry.register(LogActionIds.SELECT, new LoggingInit("Select") {
            @Override
            protected void execute() {
                final List<Commit> commits = selection.getSelectedCommits();
                if (!commits.isEmpty()) {
                    view.graphController.getNavigator().select(new CommitSelectionRequest(commits.get(0), null, SelectionMode.SET));
                }
            }
        });
    }
}
