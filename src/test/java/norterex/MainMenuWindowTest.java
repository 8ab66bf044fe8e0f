/*
 * Opens a real main window through the app's window manager for a repository built for each test.
 * Each test then works the window's menus by sending SWT Show and Selection events, checking the
 * effects in git or in the widgets. Work that finishes asynchronously is awaited by pumping the
 * event loop until a condition holds or a deadline passes. The find helpers search the widget tree
 * depth first for the first matching control, and answer fills in dialogs from a timer while they
 * are open. The last test uses MenuWindowDriver and xdotool to send a real key press through the X
 * server.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's Remote, Local and Branch items that had no action, on a repository with a
 * remote, a stash and a linked worktree (under a display; skipped without one).
 */
class MainMenuWindowTest {
    /**
     * Each test gets a fresh directory for its repository, its remotes and the app's files.
     */
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        // Without DISPLAY every test is skipped, and display stays null for disposeDisplay.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        // The null check covers skipped tests, and the isDisposed check avoids disposing the
        // display twice.
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    private static MenuItem findItem(Menu menu, String text) {
        // Show is sent first, so the item is found even in a menu whose items are made when it
        // opens.
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            // A prefix match is used because item texts can carry a shortcut after a tab, for
            // example "Commit...\tCtrl+K".
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        // Unlike a null return, a missing item fails the test at once and names the text that was
        // looked for.
        throw new AssertionError("no item " + text);
    }

    private static Text findText(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Text text) {
                return text;
            }
            // Searches the composite, and on a hit runs the same search again to return its
            // result.
            if (child instanceof Composite composite && findText(composite) != null) {
                return findText(composite);
            }
        }
        return null;
    }

    /** Answers the dialogs titled title one after another with the texts, pressing OK. */
    private void answer(String title, Deque<String> answers) {
        // Checks for the dialog 100 ms later. The assertions that follow a click rely on the
        // dialog having been answered and closed before the click's handler returned.
        display.timerExec(100, () -> {
            for (Shell shell : display.getShells()) {
                // One matching, visible dialog gets the next answer, and then OK, through its
                // default button.
                if (!shell.isDisposed() && shell.getText().startsWith(title) && shell.isVisible() && !answers.isEmpty()) {
                    findText(shell).setText(answers.poll());
                    shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                    break;
                }
            }
            // The timer is armed again while answers remain. For example, Rename Remote's first
            // dialog gets "origin" and the next one "upstream".
            if (!answers.isEmpty()) {
                answer(title, answers);
            }
        });
    }

    @Test
    void remoteRenameFromTheMenuAndItemsEnabled() throws Exception {
        // The remote, the linked worktree and the stash are there so that the Remote items, Remove
        // Worktree and Drop Stash have something to act on. The soft reset leaves b.txt staged,
        // and that staged change is what gets stashed.
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.git("remote", "add", "origin", dir.resolve("remote.git").toString());
        repo.git("worktree", "add", "-q", dir.resolve("linked").toString());
        repo.commitFile("b.txt", "b\n");
        repo.git("reset", "-q", "--soft", "HEAD~1");
        repo.git("stash", "-q");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Menu bar = frame.getShell().getMenuBar();

        final Menu remote = findItem(bar, "Remote").getMenu();
        for (String title : new String[]{"Add Remote", "Remove Remote", "Remote Properties", "Prune"}) {
            assertTrue(findItem(remote, title).isEnabled(), title);
        }
        assertTrue(findItem(findItem(bar, "Repository").getMenu(), "Remove Worktree").isEnabled());
        final Menu local = findItem(bar, "Local").getMenu();
        // Drop Stash becomes enabled asynchronously, so the event loop is pumped until it is
        // enabled or 10 seconds pass, and each findItem sends Show again.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !findItem(local, "Drop Stash").isEnabled(); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertTrue(findItem(local, "Drop Stash").isEnabled());
        assertTrue(findItem(local, "Undo Last Commit").isEnabled());

        answer("Rename Remote", new ArrayDeque<>(java.util.List.of("origin", "upstream")));
        findItem(remote, "Rename Remote").notifyListeners(SWT.Selection, null);
        // Rename Remote runs as a job, so the test waits until git itself lists "upstream".
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !repo.git("remote").equals("upstream"); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertEquals("upstream", repo.git("remote"));
        // the window's refresh after the job, before the display goes
        for (long end = System.currentTimeMillis() + 1_000; System.currentTimeMillis() < end; ) {
            while (display.readAndDispatch()) {
            }
        }
    }

    /**
     * Returns the first Table found depth first, including tables nested in composites, or null.
     */
    private static Table findTable(Composite parent) {
        for (Control child : parent.getChildren()) {
            final Table table = child instanceof Table found ? found : child instanceof Composite composite ? findTable(composite) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    /** View > Show Unversioned Files, turned off, takes the untracked file out of the file list. */
    @Test
    void viewToggleChangesTheFileList() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // The untracked new.txt is the only change, so it is the only row in the file list.
        Files.writeString(repo.dir.resolve("new.txt"), "new\n");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Table files = findTable(frame.getShell());
        while (display.readAndDispatch()) {
        }
        // Column 1 of the file table holds the file's path.
        assertEquals("new.txt", files.getItem(0).getText(1));
        // the Debug menu only in a debug build
        assertEquals(BuildFlags.isDebugEnabled(), java.util.Arrays.stream(frame.getShell().getMenuBar().getItems()).anyMatch(item -> item.getText().equals("Debug")));

        final MenuItem showUnversioned = findItem(findItem(frame.getShell().getMenuBar(), "View").getMenu(), "Show Unversioned Files");
        // the check mark is the option's value (BooleanOptionItem)
        assertTrue(showUnversioned.getSelection());
        // The Selection event turns the option off, and the list, which held only the untracked
        // file, becomes empty.
        showUnversioned.notifyListeners(SWT.Selection, null);
        while (display.readAndDispatch()) {
        }
        assertEquals(0, files.getItemCount());
    }

    /**
     * Looks for the SWT List widget, written out in full so it does not clash with java.util.List;
     * returns the first one depth first, or null.
     */
    private static org.eclipse.swt.widgets.List findList(Composite parent) {
        for (Control child : parent.getChildren()) {
            final org.eclipse.swt.widgets.List list = child instanceof org.eclipse.swt.widgets.List found ? found
                    : child instanceof Composite composite ? findList(composite) : null;
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * The branch list's menu sorts the refs with their numbers reversed and groups them by path;
     * View > Show Unchanged Files lists the unchanged file.
     */
    @Test
    void branchMenuSortsAndGroupsRefsAndUnchangedFilesShown() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.git("branch", "release/1.9");
        repo.git("branch", "release/2.0");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final org.eclipse.swt.widgets.List branches = findList(frame.getShell());
        assertEquals(java.util.List.of("main", "release/1.9", "release/2.0"), java.util.List.of(branches.getItems()));

        findItem(branches.getMenu(), "Sort Refs by Name (Numbers Reversed)").notifyListeners(SWT.Selection, null);
        findItem(branches.getMenu(), "Group tags and branches").notifyListeners(SWT.Selection, null);
        while (display.readAndDispatch()) {
        }
        // With numbers reversed, 2.0 comes before 1.9. Grouping by path inserts a "release/" entry
        // above its refs, while main, which has no path, stays on its own.
        assertEquals(java.util.List.of("main", "release/", "release/2.0", "release/1.9"), java.util.List.of(branches.getItems()));

        findItem(findItem(frame.getShell().getMenuBar(), "View").getMenu(), "Show Unchanged Files").notifyListeners(SWT.Selection, null);
        while (display.readAndDispatch()) {
        }
        final Table files = findTable(frame.getShell());
        // Column 0 of the table holds the state and column 1 the path; a.txt is the committed file
        // that has not changed.
        assertEquals("Unchanged a.txt", files.getItem(0).getText(0) + " " + files.getItem(0).getText(1));
    }

    /**
     * Only a StyledText with its own menu counts, so any other StyledText in the window is
     * skipped.
     */
    private static org.eclipse.swt.custom.StyledText findChangesView(Composite parent) {
        for (Control child : parent.getChildren()) {
            final org.eclipse.swt.custom.StyledText text = child instanceof org.eclipse.swt.custom.StyledText found && found.getMenu() != null ? found
                    : child instanceof Composite composite ? findChangesView(composite) : null;
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The changes view's menu switches from the working tree's changes (automatic) to the index's; the Window menu hides and shows views. */
    @Test
    void changesMenuComparesTheIndex() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // The index holds "staged" and the working tree holds "work", so the two diffs can be told
        // apart.
        Files.writeString(repo.dir.resolve("a.txt"), "staged\n");
        repo.git("add", "a.txt");
        Files.writeString(repo.dir.resolve("a.txt"), "work\n");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Table files = findTable(frame.getShell());
        while (display.readAndDispatch()) {
        }
        // setSelection does not send a Selection event, so the event is sent by hand to make the
        // changes view show the row.
        files.setSelection(0);
        files.notifyListeners(SWT.Selection, null);
        final org.eclipse.swt.custom.StyledText changes = findChangesView(frame.getShell());
        assertTrue(changes.getText().contains("+work"), changes.getText());

        // Once switched to the index, the view shows the staged text instead of the working tree's
        // text.
        findItem(changes.getMenu(), "Index Changes").notifyListeners(SWT.Selection, null);
        assertTrue(changes.getText().contains("+staged"), changes.getText());

        // Window > Hide View hides the view last focused, Window > Files shows it again
        final Menu window = findItem(frame.getShell().getMenuBar(), "Window").getMenu();
        // FocusIn makes the file table the last focused view, which is the one Hide View hides.
        files.notifyListeners(SWT.FocusIn, null);
        findItem(window, "Hide View").notifyListeners(SWT.Selection, null);
        assertFalse(files.getVisible());
        findItem(window, "Files").notifyListeners(SWT.Selection, null);
        assertTrue(files.getVisible());
    }

    /** Edit > Select All and Copy Relative Path copy the files' paths; Remote > Synchronize pulls and pushes. */
    @Test
    void copyRelativePathsAndSynchronize() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // The remote gets main first, and then b.txt is committed locally, so the branch is one
        // commit ahead for Synchronize to push.
        new ProcessBuilder("git", "init", "-q", "--bare", dir.resolve("remote.git").toString()).start().waitFor();
        repo.git("remote", "add", "origin", dir.resolve("remote.git").toString());
        repo.git("push", "-q", "-u", "origin", "main");
        repo.commitFile("b.txt", "b\n");
        Files.createDirectories(repo.dir.resolve("sub"));
        // sub/new.txt is the only untracked file, so Select All and Copy Relative Path must copy
        // exactly this path, written with a forward slash.
        Files.writeString(repo.dir.resolve("sub/new.txt"), "new\n");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        while (display.readAndDispatch()) {
        }
        final Menu edit = findItem(frame.getShell().getMenuBar(), "Edit").getMenu();
        findItem(edit, "Select All").notifyListeners(SWT.Selection, null);
        findItem(edit, "Copy Relative Path").notifyListeners(SWT.Selection, null);
        final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(display);
        assertEquals("sub/new.txt", clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance()));
        clipboard.dispose();

        findItem(findItem(frame.getShell().getMenuBar(), "Remote").getMenu(), "Synchronize").notifyListeners(SWT.Selection, null);
        final String head = repo.git("rev-parse", "HEAD");
        // The push moves origin/main locally, so the test waits until it equals HEAD or 10 seconds
        // pass.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !repo.git("rev-parse", "origin/main").equals(head); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertEquals(head, repo.git("rev-parse", "origin/main"));
    }

    /** Local > Index Editor stages the text edited in its window as the file's content. */
    @Test
    void indexEditorStagesTheEditedText() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // The working tree holds "work" while the index still holds the committed "base".
        Files.writeString(repo.dir.resolve("a.txt"), "work\n");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        while (display.readAndDispatch()) {
        }
        final Table files = findTable(frame.getShell());
        files.setSelection(0);
        files.notifyListeners(SWT.Selection, null);
        findItem(findItem(frame.getShell().getMenuBar(), "Local").getMenu(), "Index Editor").notifyListeners(SWT.Selection, null);

        // The editor window is titled with the file's path, and orElseThrow fails the test if no
        // such window opened.
        final Shell editor = java.util.Arrays.stream(display.getShells()).filter(shell -> shell.getText().equals("Index Editor - a.txt")).findFirst().orElseThrow();
        // The editor starts from the index's content, not from the working tree's.
        assertEquals("base\n", findText(editor).getText());
        findText(editor).setText("edited\n");
        ((org.eclipse.swt.widgets.Button) editor.getChildren()[1]).notifyListeners(SWT.Selection, null);
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !repo.git("show", ":a.txt").equals("edited"); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertEquals("edited", repo.git("show", ":a.txt"));
        // MM means the index now differs from HEAD and the working tree differs from the index.
        assertEquals("MM a.txt", repo.git("status", "--short"));
    }

    /** Repository > Search for Repositories adds the repositories found below the directory, Close takes one out; View > Show Toolbar, found by Help > Search Commands, hides the tool bar. */
    @Test
    void searchForRepositoriesAndHideToolbar() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // One repository lies two levels down, so the search has to go deeper than the directory's
        // direct children; with the opened one, this makes 3.
        new JobTestRepo(dir.resolve("found/one"));
        new JobTestRepo(dir.resolve("found/deeper/two"));
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Menu bar = frame.getShell().getMenuBar();
        answer("Search for Repositories", new ArrayDeque<>(java.util.List.of(dir.resolve("found").toString())));
        findItem(findItem(bar, "Repository").getMenu(), "Search for Repositories").notifyListeners(SWT.Selection, null);
        assertEquals(3, frame.getRepositories().size());
        // the repositories view's menu closes the selected one
        final org.eclipse.swt.widgets.Tree tree = (org.eclipse.swt.widgets.Tree) ((Composite) findTable(frame.getShell()).getParent().getParent().getChildren()[0]).getChildren()[0];
        findItem(tree.getMenu(), "Close").notifyListeners(SWT.Selection, null);
        // Close removes the repository both from the window's list and from the tree.
        assertEquals(2, frame.getRepositories().size());
        assertEquals(2, tree.getItemCount());

        // The command search is given "show toolbar" and runs View > Show Toolbar, which turns the
        // toolbar off.
        answer("Search Commands", new ArrayDeque<>(java.util.List.of("show toolbar")));
        findItem(findItem(bar, "Help").getMenu(), "Search Commands").notifyListeners(SWT.Selection, null);
        // No ToolBar among the shell's direct children may still be visible.
        assertTrue(java.util.Arrays.stream(frame.getShell().getChildren()).noneMatch(child -> child instanceof org.eclipse.swt.widgets.ToolBar && child.getVisible()));
    }

    /** Ctrl+K opens Local > Commit in a window whose menus were never opened, its item enabled as its action. */
    @Test
    void shortcutWorksBeforeItsMenuWasOpened() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        // The item is found by reading the menu bar's items without sending Show, so the menu is
        // never opened before the shortcut is pressed.
        final MenuItem commit = java.util.Arrays.stream(window.frame.getShell().getMenuBar().getItems()).filter(item -> item.getText().equals("Local"))
                .flatMap(item -> java.util.Arrays.stream(item.getMenu().getItems())).filter(item -> item.getText().equals("Commit...\tCtrl+K")).findFirst().orElseThrow();
        window.waitFor(commit::isEnabled, "Commit enabled");
        // Focuses the window by its title and waits until the X server has done so; settle then
        // lets the window process the change.
        MenuWindowDriver.xdotool("search", "--onlyvisible", "--name", window.frame.getShell().getText(), "windowfocus", "--sync");
        window.settle();
        // A real Ctrl+K through the X server, which has to open a visible shell titled "Commit".
        MenuWindowDriver.xdotool("key", "ctrl+k");
        window.waitFor(() -> java.util.Arrays.stream(display.getShells()).anyMatch(shell -> shell.getText().equals("Commit") && shell.isVisible()), "commit dialog");
    }
}
