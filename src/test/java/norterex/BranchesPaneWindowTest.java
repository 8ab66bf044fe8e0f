/*
 * Opens the log window through the window manager on a repository with branches main and side and
 * tag v1, then checks the Branches pane. The checks cover its listing with the current branch in
 * bold, its context menu's checkout and debug toggle, and the repository details a refresh writes
 * to the settings directory. Setup builds the app and repository before every test and skips
 * everything without an X display. Static helpers find the pane's tree and its named groups by
 * walking widgets, and waitFor pumps the event loop until a condition holds.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log window's Branches pane as the window manager opens it, and the repository details its
 * refresh keeps (under a display; skipped without one).
 */
class BranchesPaneWindowTest {
    @TempDir
    Path dir;

    private Display display;
    private NorteRexApp app;
    private JobTestRepo repo;

    @BeforeEach
    void open() throws Exception {
        // Without a DISPLAY variable the test is skipped rather than failed.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        app = TestApplication.create(dir, display);
        repo = new JobTestRepo(dir.resolve("repo"));
        // main gets a.txt, tagged v1; side gets one more commit, b.txt; checking out main again
        // leaves main current.
        repo.commitFile("a.txt", "A\n");
        repo.git("tag", "v1");
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("b.txt", "B\n");
        repo.git("checkout", "-q", "main");
    }

    @AfterEach
    void close() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /** Job: the Branches pane lists the repository's local branches (the current one in bold) and tags. */
    @Test
    void branchesPaneListsTheBranchesAndTags() throws Exception {
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final UrlValidator windows = app.getWindowManager();
        // openRepository returns the opened window, a LogView in log mode.
        final LogView log = (LogView) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> findBranchesTree(log.getShell()) != null);
        final Tree tree = findBranchesTree(log.getShell());
        assertNotNull(tree);

        // main is listed before side, so index 0 is main and index 1 is side in the later tests.
        assertEquals(List.of("main", "side"), names(tree, "Branches"));
        assertEquals(List.of("v1"), names(tree, "Tags"));
        // Masking the style with SWT.BOLD isolates the bold bit: it equals SWT.BOLD for the
        // current branch main and zero for side.
        assertEquals(SWT.BOLD, group(tree, "Branches").getItem(0).getFont().getFontData()[0].getStyle() & SWT.BOLD);
        assertEquals(0, group(tree, "Branches").getItem(1).getFont().getFontData()[0].getStyle() & SWT.BOLD);
    }

    /**
     * Job: the Branches pane's menu checks out the selected branch, and the pane then shows it as
     * the current one, its menu offering the other branch; with the debug setting it also toggles
     * the hosting provider integration.
     */
    @Test
    void branchesMenuChecksOutTheSelectedBranch() throws Exception {
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> findBranchesTree(log.getShell()) != null);
        final Tree tree = findBranchesTree(log.getShell());
        // Selecting side, the branch not checked out, makes the menu offer its checkout.
        tree.setSelection(group(tree, "Branches").getItem(1));

        final Menu menu = tree.getMenu();
        // The debug property must be set while the Show event fires, and is cleared in finally so
        // it cannot carry over into other tests.
        System.setProperty("norterex.debug.showToggleHostingProviderIntegrationInBranchesView", "true");
        try {
            menu.notifyListeners(SWT.Show, null);
        } finally {
            System.clearProperty("norterex.debug.showToggleHostingProviderIntegrationInBranchesView");
        }
        // The toggle is expected as the menu's last item; selecting it must leave the hosting
        // settings disabled.
        final MenuItem toggle = menu.getItem(menu.getItemCount() - 1);
        assertEquals("Toggle Hosting Provider Integration", toggle.getText());
        toggle.notifyListeners(SWT.Selection, null);
        assertFalse(app.getRepositoryProvider().getIssueTracker().getHostingSettings().isEnabled());

        // Item 0 is the checkout entry, labelled with the selected branch.
        final MenuItem checkout = menu.getItem(0);
        assertEquals("Check Out side", checkout.getText());
        checkout.notifyListeners(SWT.Selection, null);

        // Reading HEAD from disk confirms the checkout independently of the pane.
        final Path head = repo.dir.resolve(".git/HEAD");
        // The checkout finishes asynchronously; the pane marks side bold only after it has been
        // rebuilt.
        waitFor(() -> isBold(tree, 1));
        assertEquals("ref: refs/heads/side", Files.readString(head).trim());
        assertTrue(isBold(tree, 1));
        // the menu follows the checkout: main may be checked out again, side (now current) not
        tree.setSelection(group(tree, "Branches").getItem(0));
        // Show is sent again after each selection change so the menu's items reflect the new
        // selection.
        menu.notifyListeners(SWT.Show, null);
        assertEquals("Check Out main", menu.getItem(0).getText());
        assertTrue(menu.getItem(0).isEnabled());
        tree.setSelection(group(tree, "Branches").getItem(1));
        menu.notifyListeners(SWT.Show, null);
        assertFalse(menu.getItem(0).isEnabled());
    }

    /**
     * Job: the log window's refresh keeps the repository's details (its branch, its local
     * changes) in repository-cache of the settings directory for the next run.
     */
    @Test
    void refreshKeepsTheRepositoryDetailsForTheNextRun() throws Exception {
        // Changing a tracked file before opening makes the stored details report local
        // modifications.
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final UrlValidator windows = app.getWindowManager();
        windows.openRepository(repository, windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        final Path settings = app.getApplication().getSettingsDir();
        // Waits for the repository-cache entry to appear in the settings directory.
        waitFor(() -> Files.exists(settings.resolve("repository-cache")));

        // Opening the cache again from disk with a no-op callback reads back what the window
        // stored.
        final RepositoryDetails details = RepositoryDetailsCache.open(settings, () -> { }).getDetails(repo.dir, false);
        assertNotNull(details);
        assertEquals("main", details.getBranch());
        assertTrue(details.isLocalModifications());
    }

    /**
     * Each step is guarded because the tree may be rebuilt while waiting: the group may be missing
     * or disposed, or may not yet hold the index; only then is the bold bit tested.
     */
    private static boolean isBold(Tree tree, int index) {
        final TreeItem branches = group(tree, "Branches");
        return branches != null && !branches.isDisposed() && branches.getItemCount() > index
                && (branches.getItem(index).getFont().getFontData()[0].getStyle() & SWT.BOLD) != 0;
    }

    /** The tree of the Branches pane: the one whose groups include Branches. */
    static Tree findBranchesTree(Control control) {
        // Depth-first, returns the first tree, control itself included, that has a top-level
        // Branches item.
        if (control instanceof Tree tree && group(tree, "Branches") != null) {
            return tree;
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                final Tree found = findBranchesTree(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches top-level items only, by exact text; null when the group is absent.
     */
    static TreeItem group(Tree tree, String title) {
        for (TreeItem item : tree.getItems()) {
            if (item.getText().equals(title)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the texts of the group's children in tree order, or an empty list when the group is
     * missing.
     */
    static List<String> names(Tree tree, String title) {
        final List<String> result = new ArrayList<>();
        final TreeItem group = group(tree, title);
        if (group != null) {
            for (TreeItem item : group.getItems()) {
                result.add(item.getText());
            }
        }
        return result;
    }

    /**
     * Pumps events until the condition holds, sleeping 20 ms whenever no event is pending; after
     * 15 seconds it gives up silently.
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }
}
