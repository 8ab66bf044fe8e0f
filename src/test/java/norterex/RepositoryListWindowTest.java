package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.NorteRexLauncher;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's repository list is kept across starts in repositories.yml: Add or Create and
 * Remove of the repositories view change it, the next plain start reopens the repositories open
 * when the program ended, under their names, and --repository-count counts them; skipped without
 * a display.
 */
class RepositoryListWindowTest {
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
    void addedRepositoriesAreListedAtTheNextStart() throws Exception {
        final JobTestRepo first = new JobTestRepo(dir.resolve("first"));
        final JobTestRepo second = new JobTestRepo(dir.resolve("second"));
        final MenuWindowDriver window = new MenuWindowDriver(dir.resolve("settings"), first.dir, display);
        // a busy window (its branch overview loading for the repository just shown) hands the repository to a new window
        window.settle();
        window.waitFor(() -> !window.frame.isBusy(), "window idle");
        window.answer(OpenRepositoryTexts.getTitle(), second.dir.toString());
        window.run("Repository", AddRepositoryTexts.title());
        final Tree tree = (Tree) window.frame.getViews().getView("directories");
        window.waitFor(() -> tree.getItemCount() == 2, "both repositories listed");

        // the repositories view's Remove on the first, Rename on the second
        MenuWindowDriver.toMessage(display, "", new String[]{"key", "Tab", "Return"}, () -> repositoryMenu(window, tree, "first", "Remove..."));
        window.waitFor(() -> tree.getItemCount() == 1, "first removed");
        window.answer("Rename Repository", "kept");
        repositoryMenu(window, tree, "second", "Rename...");
        window.waitFor(() -> tree.getItem(0).getText().equals("kept"), "second renamed");
        // as the autosave does every minute, then Exit and the settings' write when the program ends
        window.app.getSession().writeSettings(true);
        window.run("Repository", "Exit");
        window.app.getSession().writeSettings(false);

        // the next start lists the other repository, and its plain start reopens it under its name
        display = Display.getDefault();
        final NorteRexApp next = TestApplication.create(dir.resolve("settings"), display);
        assertEquals(List.of(second.dir), next.getSession().getRepoLister().getAll().stream().map(Repository2::getPath).toList());
        new Thread(() -> next.getWindowManager().restoreWindows(null, false)).start();
        MenuWindowDriver.waitFor(display, () -> next.getWindowHost().getContent().getViews().stream().anyMatch(view -> view instanceof MainFrame frame
                && ((Tree) frame.getViews().getView("directories")).getItemCount() == 1 && ((Tree) frame.getViews().getView("directories")).getItem(0).getText().equals("kept")), "kept reopened at the next start");

        final Process count = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                "-Dnorterex.settingsBaseDir=" + dir.resolve("settings/home"), NorteRexLauncher.class.getName(), "--repository-count")
                .redirectOutput(dir.resolve("count.txt").toFile()).start();
        assertEquals(true, count.waitFor(60, TimeUnit.SECONDS));
        assertEquals("1", Files.readString(dir.resolve("count.txt")).strip());
    }

    /** Selects the repository item and presses the item of the repositories view's menu once it is enabled. */
    static Object repositoryMenu(MenuWindowDriver window, Tree tree, String repository, String title) throws Exception {
        tree.setSelection(Stream.of(tree.getItems()).filter(item -> item.getText().equals(repository)).findFirst().orElseThrow());
        tree.notifyListeners(SWT.Selection, null);
        window.waitFor(() -> {
            tree.getMenu().notifyListeners(SWT.Show, null);
            return Stream.of(tree.getMenu().getItems()).anyMatch(item -> item.getText().startsWith(title) && item.isEnabled());
        }, title + " enabled");
        final MenuItem item = Stream.of(tree.getMenu().getItems()).filter(candidate -> candidate.getText().startsWith(title)).findFirst().orElseThrow();
        item.notifyListeners(SWT.Selection, null);
        return null;
    }
}
