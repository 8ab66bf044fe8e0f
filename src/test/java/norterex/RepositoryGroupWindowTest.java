/*
 * Drives a real main window through MenuWindowDriver on one repository whose a.txt is changed. It
 * adds a group, renames the repository and checks the view section of preferences.yml, then runs
 * Select Repository Root, Journal and Search. Each step waits on a UI condition rather than
 * asserting at once, because the actions finish on later display events.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repositories view's items of the main window (behind the licence gate): Repository > Add
 * Group, the view's Rename, Edit > Select Repository Root, Window > Journal and Search; skipped without a
 * display.
 */
class RepositoryGroupWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        // A failed assumption skips the test before a display exists, which is why the teardown
        // checks for null.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    @Test
    void groupRenameAndSelectRoot() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // The change puts a.txt in the files view, so selectFile can pick it later.
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        final MenuWindowDriver window = new MenuWindowDriver(dir.resolve("settings"), repo.dir, display);
        final Tree tree = (Tree) window.frame.getViews().getView("directories");

        // The reply is registered for the dialog titled Add Group before the menu action that
        // opens it runs.
        window.answer("Add Group", "Work");
        window.run("Repository", "Add Group");
        // The new group becomes the tree's first item, holding the repository as its only child.
        window.waitFor(() -> tree.getItem(0).getText().equals("Work") && tree.getItem(0).getItemCount() == 1, "repo listed under Work");

        window.answer("Rename Repository", "Mine");
        // Rename is pressed only once it is enabled.
        window.waitFor(() -> rename(tree).isEnabled(), "Rename enabled");
        rename(tree).notifyListeners(SWT.Selection, null);
        window.waitFor(() -> tree.getItem(0).getItem(0).getText().equals("Mine"), "repo shown as Mine");

        final ConfigNode view = YamlMerger.read(window.app.getApplication().getSettingsDir().resolve("preferences.yml")).section("view");
        assertEquals(List.of("Work"), view.getStringList("repositoryGroups"));
        // Group membership and display name are both keyed by the repository's path string.
        assertEquals("Work", view.section("repositoryGroup").getString(repo.dir.toString()));
        assertEquals("Mine", view.section("repositoryNames").getString(repo.dir.toString()));

        // A file is selected first, so Select Repository Root must both clear the files selection
        // and select the renamed repository.
        window.selectFile("a.txt");
        window.run("Edit", "Select Repository Root");
        window.waitFor(() -> ((Table) window.frame.getViews().getView("files")).getSelectionCount() == 0
                && tree.getSelection()[0].getText().equals("Mine"), "repository selected");

        window.run("Window", "Journal");
        window.waitFor(() -> "output".equals(window.frame.getViews().getMode()), "output shown");
        // Window > Search: Help > Search Commands
        window.frame.getViews().focus("files");
        window.answer("Search Commands", "journal");
        window.run("Window", "Search");
        window.waitFor(() -> "output".equals(window.frame.getViews().getMode()), "Journal found and run");
        // Pending events are run before the teardown disposes the display.
        window.settle();
    }

    private static MenuItem rename(Tree tree) {
        // Show is sent first so the menu's listeners update its items. The first item whose text
        // starts with Rename is returned, and an AssertionError is thrown if none does.
        tree.getMenu().notifyListeners(SWT.Show, null);
        for (MenuItem item : tree.getMenu().getItems()) {
            if (item.getText().startsWith("Rename")) {
                return item;
            }
        }
        throw new AssertionError("no Rename");
    }
}
