package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The actions of the windows the app's window manager opens (under a display; skipped without
 * one).
 */
class RepositoryWindowActionsTest {
    @TempDir
    Path dir;

    private Display display;
    private NorteRexApp app;

    @BeforeEach
    void createDisplay() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        app = TestApplication.create(dir, display);
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    private Path git(String... args) throws Exception {
        final Path repo = dir.resolve("repo");
        Files.createDirectories(repo);
        final String[] command = new String[args.length + 5];
        command[0] = "git";
        command[1] = "-c";
        command[2] = "user.name=Tester";
        command[3] = "-c";
        command[4] = "user.email=tester@example.com";
        System.arraycopy(args, 0, command, 5, args.length);
        new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start().waitFor();
        return repo;
    }

    /** A repository with one commit of a.txt on the branch main. */
    private Path createRepository() throws Exception {
        git("init", "-q", "-b", "main");
        Files.writeString(dir.resolve("repo/a.txt"), "one\n");
        git("add", "a.txt");
        return git("commit", "-q", "-m", "first");
    }

    /** Commits a.txt differently on a new branch topic and on main, which stays checked out. */
    private void commitConflictingTopic(Path repo) throws Exception {
        git("checkout", "-q", "-b", "topic");
        Files.writeString(repo.resolve("a.txt"), "topic\n");
        git("commit", "-q", "-am", "topic");
        git("checkout", "-q", "main");
        Files.writeString(repo.resolve("a.txt"), "main\n");
        git("commit", "-q", "-am", "main");
    }

    private MainFrame openMainWindow(Path repo) {
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo, true, null);
        return (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
    }

    private static MenuItem findItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Job: the main window's menu items act through its registry: Branch > Add Branch is the
     * registry's New Branch, Add Tag is enabled for the selected repository, Repository >
     * Settings shows its accelerator as Alt+Enter; Local > Stage is enabled once a changed file is
     * selected in the files view.
     */
    @Test
    void menuItemsActThroughTheRegistryAsTheSelectionApplies() throws Exception {
        final Path repo = createRepository();
        Files.writeString(repo.resolve("a.txt"), "two\n");
        final MainFrame frame = openMainWindow(repo);

        assertTrue(frame.getAction(ConfigKeys.ADD_BRANCH) instanceof HandlerAction);
        final Menu branch = findItem(frame.getShell().getMenuBar(), "Branch").getMenu();
        assertTrue(findItem(branch, BranchTexts.addTagTitle()).getEnabled());

        final Menu repositoryMenu = findItem(frame.getShell().getMenuBar(), "Repository").getMenu();
        assertTrue(findItem(repositoryMenu, "Settings").getText().endsWith("Alt+Enter"));

        final Menu local = findItem(frame.getShell().getMenuBar(), "Local").getMenu();
        assertFalse(findItem(local, StageTexts.title()).getEnabled());
        final Table files = (Table) frame.getViews().getView("files");
        frame.getViews().focus("files");
        files.select(0);
        files.notifyListeners(SWT.Selection, null);
        assertTrue(findItem(local, StageTexts.title()).getEnabled());
    }

    /**
     * Job: a merge stopped by a conflict shows in the banner with its Abort button; Abort ends
     * the merge.
     */
    @Test
    void bannerShowsAMergeInProgressAndAbortsIt() throws Exception {
        final Path repo = createRepository();
        commitConflictingTopic(repo);
        git("merge", "topic");
        assertTrue(Files.exists(repo.resolve(".git/MERGE_HEAD")));

        final MainFrame frame = openMainWindow(repo);
        final RepositoryStateBanner banner = frame.getViews().getBanner();
        assertSame(RepositoryState2.MERGING, banner.state);
        assertTrue(banner.label.getText().contains("merging"), banner.label.getText());
        assertTrue(banner.abortButton.getVisible());
        assertFalse(banner.rebaseContinueButton.getVisible());

        banner.abortButton.notifyListeners(SWT.Selection, null);
        final long end = System.currentTimeMillis() + 10_000;
        while (banner.state != null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertFalse(Files.exists(repo.resolve(".git/MERGE_HEAD")));
        assertEquals(null, banner.state);
    }

    /** Job: a rebase stopped by a conflict shows in the banner with Abort beside Skip and Continue. */
    @Test
    void bannerOffersAbortForARebaseInProgress() throws Exception {
        final Path repo = createRepository();
        commitConflictingTopic(repo);
        git("rebase", "main", "topic");
        assertTrue(Files.isDirectory(repo.resolve(".git/rebase-merge")));

        final RepositoryStateBanner banner = openMainWindow(repo).getViews().getBanner();
        assertSame(RepositoryState2.REBASING, banner.state);
        assertTrue(banner.rebaseContinueButton.getVisible());
        assertTrue(banner.abortButton.getVisible());
    }

    /**
     * Job: the window manager opens a log window (as --log does); it has its own action context,
     * and the actions its branches pane binds are registered.
     */
    @Test
    void logWindowOpensWithItsOwnActionContext() throws Exception {
        final Repository2 repository = app.getSession().getRepoLister().addRepository(createRepository(), true, null);
        final UrlValidator windows = app.getWindowManager();
        final AppFrame window = windows.openRepository(repository, windows.openOptionsWindow(WindowMode.log, true, false), false, true);

        assertTrue(window instanceof LogView);
        final LogView log = (LogView) window;
        assertFalse(log.getShell().isDisposed());
        final ActionContext context = log.actions.getActionContext();
        assertSame(context, log.actions.getActionContext());
        assertSame(ActionScope.LOG, context.getScope());
        assertSame(log.getUiContext(), context.getUiContext());
        assertNotNull(log.actions.getRegistry().find(LogActionIds.OPEN));
        assertNotNull(log.actions.getRegistry().find(LogActionIds.SELECT));
    }
}
