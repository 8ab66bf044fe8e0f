/*
 * install attaches a popup menu with one push item to the "outgoing" view. Each time the menu
 * opens, the item is enabled or disabled from the current selection. Choosing it reads the
 * selection again, opens a client environment for the repository and runs RevertAction on the
 * single selected commit, then closes the environment.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * The context menu of the main window's commit list ("outgoing"): Revert Commit reverts the
 * selected commit through {@link RevertAction}, which asks whether to commit the revert.
 */
final class OutgoingCommitsMenu {
    private OutgoingCommitsMenu() {
    }

    static void install(@NotNull RepositoryWindowViews views, @NotNull ActionContext context) {
        final Control commits = views.getView("outgoing");
        final Menu menu = new Menu(commits);
        final MenuItem revert = new MenuItem(menu, SWT.PUSH);
        revert.setText("Revert Commit...");
        // Re-evaluated on every SWT.Show, so the item follows the selection at the moment the menu
        // opens.
        menu.addListener(SWT.Show, event -> revert.setEnabled(views.getSelectedCommit() != null && views.getSelectedRepository() != null));
        revert.addListener(SWT.Selection, event -> revert(views, context));
        commits.setMenu(menu);
    }

    private static void revert(@NotNull RepositoryWindowViews views, @NotNull ActionContext context) {
        final ScannedRepo repository = views.getSelectedRepository();
        final CommitId commit = views.getSelectedCommit();
        // The selection is read again because it may have changed since the menu was shown; a
        // missing repository or commit returns without any message.
        if (repository == null || commit == null) {
            return;
        }
        final Settings settings = new Settings(context.getServiceLocator().getSettings());
        // The environment stays open until revert returns and is closed afterwards.
        try (ClientEnvironment env = context.getJobRunner().getClients().createClientEnvironment(repository)) {
            new RevertAction(new ActionContextServices(context), new RepoContext(env), settings) {
                @Override
                protected CommitId resolveCommit(Object selected) {
                    // The only objects passed in are CommitIds from the list below, so resolving a
                    // commit is a cast.
                    return (CommitId) selected;
                }
            }.revert(repository, List.of(commit));
        }
    }
}
