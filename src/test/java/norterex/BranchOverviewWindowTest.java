/*
 * Opens a main window through the test application on a real repository and checks the refs tree
 * it builds. It then triggers Refresh from the menu bar and checks that the tree shows a new
 * branch while an unchanged branch keeps the same item data object. The test is skipped without an
 * X display, and the display is disposed afterwards. Widgets are found by walking the shell's
 * control tree, and asynchronous updates are awaited by pumping the event loop until a deadline.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
 * The ref overview of the main window (FileStateUpdater, fed by ChangeApplier): the selected
 * repository's branches and tags, built from its scanner's cached state and, on a refresh, from
 * the overview stored before.
 */
class BranchOverviewWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        // A failed assumption marks the test skipped rather than failed when no DISPLAY variable
        // is set.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        // display stays null when setup was skipped by the assumption.
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Returns the first tree, depth-first, whose first top-level item is Branches, or null while
     * no such tree has been built.
     */
    private static Tree findOverview(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Tree tree && tree.getItemCount() > 0 && tree.getItem(0).getText().equals("Branches")) {
                return tree;
            }
            if (child instanceof Composite composite) {
                final Tree found = findOverview(composite);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static java.util.List<String> names(TreeItem group) {
        final java.util.List<String> names = new ArrayList<>();
        for (TreeItem item : group.getItems()) {
            names.add(item.getText());
        }
        return names;
    }

    /**
     * Pumps pending events until done holds or 15 seconds pass, spinning without sleeping; on
     * timeout it returns silently and the following assertion reports the failure.
     */
    private void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            while (display.readAndDispatch()) {
            }
        }
    }

    @Test
    void showsTheBranchesAndTagsOfTheSelectedRepository() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("a.txt", "a\n");
        repo.git("branch", "feature");
        repo.git("tag", "v1");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        // Waits until the Branches group holds at least two items, the current branch and feature.
        waitFor(() -> findOverview(frame.getShell()) != null && findOverview(frame.getShell()).getItem(0).getItemCount() >= 2);
        final Tree overview = findOverview(frame.getShell());
        assertNotNull(overview, "the overview shows the repository's refs");
        // Sorting both sides makes the check independent of item order; the current branch name
        // comes from git.
        assertEquals(java.util.List.of("feature", repo.git("branch", "--show-current").trim()).stream().sorted().toList(), names(overview.getItem(0)).stream().sorted().toList());
        // The third top-level item holds the tags.
        assertEquals(java.util.List.of("v1"), names(overview.getItem(2)));

        // Refresh builds the overview again with the stored one: the new branch shows, an
        // unchanged branch keeps its item.
        final Object feature = overview.getItem(0).getItem(names(overview.getItem(0)).indexOf("feature")).getData();
        repo.git("branch", "second");
        findItem(frame.getShell().getMenuBar(), "Refresh").notifyListeners(SWT.Selection, new Event());
        // The isDisposed and item count guards keep the condition from reading the tree while the
        // refresh rebuilds it.
        waitFor(() -> !overview.isDisposed() && overview.getItemCount() > 0 && names(overview.getItem(0)).contains("second"));
        assertTrue(names(overview.getItem(0)).contains("second"));
        // assertSame, not equals: the rebuilt tree must reuse the stored data object for the
        // unchanged feature branch.
        assertSame(feature, overview.getItem(0).getItem(names(overview.getItem(0)).indexOf("feature")).getData());
    }

    /**
     * Sends Show first so menus filled on showing have their items, then searches submenus
     * depth-first; matching by prefix also finds labels that carry extra text after the name.
     */
    private static MenuItem findItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
            final MenuItem found = item.getMenu() != null ? findItem(item.getMenu(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
