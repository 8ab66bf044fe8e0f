package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jgit.util.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Select Obsolete Repositories of the main window's repositories view (ApplyFilterAction over the
 * window's selection): the repositories whose directory is gone are added to the selected ones,
 * a click on one shows it missing, and Remove... takes the selected missing ones off the list;
 * skipped without a display.
 */
class SelectObsoleteRepositoriesWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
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
    void obsoleteRepositoryIsAddedToTheSelection() throws Exception {
        final JobTestRepo first = new JobTestRepo(dir.resolve("first"));
        final JobTestRepo second = new JobTestRepo(dir.resolve("second"));
        final MenuWindowDriver window = new MenuWindowDriver(dir.resolve("settings"), first.dir, display);
        final UrlValidator windows = window.app.getWindowManager();
        windows.openRepository(window.app.getSession().getRepoLister().addRepository(second.dir, true, null), window.frame, false, false);
        final Tree tree = (Tree) window.frame.getViews().getView("directories");
        window.waitFor(() -> tree.getItemCount() == 2 && tree.getSelectionCount() == 1, "both repositories listed, one selected");
        final TreeItem selected = tree.getSelection()[0];
        // the repository not selected loses its .git
        final TreeItem obsolete = tree.getItem(0) == selected ? tree.getItem(1) : tree.getItem(0);
        FileUtils.delete(((RepositoryNode) obsolete.getData()).getRepository().getLocation().resolve(".git").toFile(), FileUtils.RECURSIVE);

        // the repositories view's context menu
        tree.getMenu().notifyListeners(SWT.Show, null);
        final MenuItem item = Stream.of(tree.getMenu().getItems()).filter(candidate -> candidate.getText().equals("Select Obsolete Repositories")).findFirst().orElseThrow();
        item.notifyListeners(SWT.Selection, null);
        window.waitFor(() -> tree.getSelectionCount() == 2, "obsolete repository added to the selection");
        assertEquals(Set.of(selected.getData(), obsolete.getData()), window.frame.getViews().getSelectedNodes());

        // a click on the repository, its directory now moved away, shows it missing and the window stays; the other one still shows
        Files.move(((RepositoryNode) obsolete.getData()).getRepository().getLocation(), dir.resolve("moved"));
        final RepositoryWindowViews views = window.frame.getViews();
        tree.setSelection(obsolete);
        tree.notifyListeners(SWT.Selection, null);
        window.waitFor(() -> views.getSelectedRepository() == null || views.getSelectedRepository().getKind() == RepoValidity.MISSING, "shown as missing");
        tree.setSelection(selected);
        tree.notifyListeners(SWT.Selection, null);
        final org.eclipse.swt.widgets.List branches = (org.eclipse.swt.widgets.List) views.getView("branches");
        window.waitFor(() -> branches.indexOf("main") >= 0, "the other repository's branches listed");

        // a click on a file and on a branch of the shown repository after its directory moved away: the window stays
        Files.writeString(((RepositoryNode) selected.getData()).getRepository().getLocation().resolve("u.txt"), "u\n");
        window.refresh();
        window.selectFile("u.txt");
        Files.move(((RepositoryNode) selected.getData()).getRepository().getLocation(), dir.resolve("moved2"));
        window.selectFile("u.txt");
        branches.setSelection(branches.indexOf("main"));
        branches.notifyListeners(SWT.Selection, null);
        window.settle();

        // a click on the missing repository, then on its empty branch list: the window stays, the branch items disabled
        tree.setSelection(obsolete);
        tree.notifyListeners(SWT.Selection, null);
        window.waitFor(() -> views.getSelectedRepository() == null || views.getSelectedRepository().getKind() == RepoValidity.MISSING, "shown as missing");
        branches.notifyListeners(SWT.FocusIn, null);
        window.settle();
        for (String title : List.of("Rename...", "Delete...", "Stop Tracking")) {
            assertFalse(window.item("Branch", title).isEnabled(), title);
        }

        // both gone now: Select Obsolete Repositories selects them, Remove... takes them off the list
        item.notifyListeners(SWT.Selection, null);
        window.waitFor(() -> tree.getSelectionCount() == 2, "both obsolete repositories selected");
        MenuWindowDriver.toMessage(display, "", new String[]{"key", "Tab", "Return"}, () -> {
            window.waitFor(() -> {
                tree.getMenu().notifyListeners(SWT.Show, null);
                return Stream.of(tree.getMenu().getItems()).anyMatch(candidate -> candidate.getText().equals("Remove...") && candidate.isEnabled());
            }, "Remove... enabled");
            Stream.of(tree.getMenu().getItems()).filter(candidate -> candidate.getText().equals("Remove...")).findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
            return null;
        });
        window.waitFor(() -> tree.getItemCount() == 0, "both removed");
        assertEquals(Set.of(), window.app.getSession().getRepoLister().getAll());
    }
}
