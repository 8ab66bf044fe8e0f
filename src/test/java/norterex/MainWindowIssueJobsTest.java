/*
 * Tests jobs of the main window that are started through its menus, context menus, actions and
 * repository tree, with git reading back each result. The jobs covered are committing a staged
 * rename, toggling index flags on selected files, stepping through the changes view, listing
 * stashes, and following changes made outside the program. Each test builds a throwaway repository
 * with JobTestRepo and opens a window on it through MenuWindowDriver. It then polls with waitFor,
 * because the jobs finish in the background rather than in the call that starts them. Tests that
 * follow outside changes first start the repository status updater with startMonitor. Every test
 * calls settle before it returns.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.StartupSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the main window the window manager opens, driven through its menus and views: commit of
 * a staged rename, the index flags of the selected files, the changes view's whole file and first
 * change, the stashes of the branches tree, and a file changed outside, which the launcher's file
 * monitor reports, listed in the main and log windows without Refresh (under a display; skipped without one).
 */
class MainWindowIssueJobsTest {
    /**
     * JUnit gives each test a fresh folder, which holds the repositories and the window's
     * settings.
     */
    @TempDir
    Path dir;

    private Display display;

    /**
     * The assumption aborts the test rather than failing it when no X display is set, so headless
     * runs skip these tests.
     */
    @BeforeEach
    void createDisplay() {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    /**
     * The display is disposed after each test, so the next test's Display.getDefault() creates a
     * new one and no shell or pending event carries over.
     */
    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /** Local > Commit... and then the commit panel's Commit button each commit a staged rename. */
    @Test
    void stagedRenameIsCommitted() throws Exception {
        // A rename only shows as R100 if the committed content is unchanged, so the file is
        // committed before it is moved with git mv.
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("long.txt", "long\n");
        repo.git("mv", "long.txt", "long2.txt");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.run("Local", "Commit...");
        // Polling the display's shells lets the dialog open asynchronously; the filter on
        // visibility avoids matching a Commit shell that exists but is not yet shown.
        window.waitFor(() -> Arrays.stream(display.getShells()).anyMatch(shell -> shell.isVisible() && shell.getText().equals("Commit")), "commit dialog");
        final Shell dialog = Arrays.stream(display.getShells()).filter(shell -> shell.getText().equals("Commit")).findFirst().orElseThrow();
        BlameViewTest.find(dialog, Text.class).get(0).setText("Rename long");
        // The default button gets a synthetic Selection event, which is how these tests press
        // buttons without real input.
        dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
        window.waitFor(() -> repo.git("log", "-1", "--format=%s").equals("Rename long"), "rename committed");
        // The assertion uses git show with -M, so a staged rename appears as one R100 line, with
        // 100 meaning identical content, and not as a delete plus an add.
        assertEquals("R100\tlong.txt\tlong2.txt", repo.git("show", "-M", "--name-status", "--format=", "HEAD"));

        // The second rename goes through the message view's own Commit button, not the dialog. The
        // refresh is needed so the window sees the newly staged move.
        repo.git("mv", "long2.txt", "long3.txt");
        window.refresh();
        final StyledText message = (StyledText) window.frame.getViews().getView("message");
        final Button commit = BlameViewTest.find(message.getParent(), Button.class).stream().filter(button -> button.getText().equals("Commit")).findFirst().orElseThrow();
        message.setText("Rename long2");
        // The Commit button is enabled only once the message is set and the staged rename is
        // known, so the test waits for it before sending Selection.
        window.waitFor(commit::isEnabled, "Commit enabled");
        commit.notifyListeners(SWT.Selection, null);
        window.waitFor(() -> repo.git("log", "-1", "--format=%s").equals("Rename long2"), "second rename committed");
        assertEquals("R100\tlong2.txt\tlong3.txt", repo.git("show", "-M", "--name-status", "--format=", "HEAD"));
        window.settle();
    }

    /** Local > Toggle 'Assume Unchanged' and 'Skip Worktree' set the flag of each selected file. */
    @Test
    void indexFlagsOfTheSelectedFilesAreToggled() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "b\n");
        repo.commitFile("c.txt", "c\n");
        // b.txt and c.txt are committed here, and a.txt is written along with them. All three are
        // then modified, so each one shows up in the files table.
        for (String file : List.of("a.txt", "b.txt", "c.txt")) {
            Files.writeString(repo.dir.resolve(file), "changed\n");
        }
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.selectFile("a.txt");
        final Table files = (Table) window.frame.getViews().getView("files");
        // Column 1 holds the file name, as every lookup in these tests reads it. Every row except
        // c.txt is selected, so with a.txt, b.txt and c.txt listed, two rows end up selected.
        files.setSelection(IntStream.range(0, files.getItemCount()).filter(i -> !files.getItem(i).getText(1).equals("c.txt")).toArray());
        // A programmatic setSelection does not fire SWT's Selection event, so the event is sent by
        // hand for the window to see the new selection.
        files.notifyListeners(SWT.Selection, null);
        window.run("Local", "Toggle 'Assume Unchanged'");
        // In git ls-files -v output, a lowercase h marks an assume-unchanged entry and an
        // uppercase H a plain tracked one. So "h a.txt\nh b.txt\nH c.txt" means only the two
        // selected files were flagged.
        window.waitFor(() -> repo.git("ls-files", "-v").equals("h a.txt\nh b.txt\nH c.txt"), "a.txt and b.txt assumed unchanged");

        window.selectFile("c.txt");
        window.run("Local", "Toggle 'Skip Worktree'");
        // For a skip-worktree entry, ls-files -v prints the letter S, so the last line ending with
        // "S c.txt" shows the second toggle hit only the newly selected file.
        window.waitFor(() -> repo.git("ls-files", "-v").endsWith("S c.txt"), "c.txt skipped");
        window.settle();
    }

    /**
     * The changes view's First Change goes to the first change from above it and from below; its
     * Show Whole File shows every line of the file, where First, Next, Previous and Last Change step
     * through the changed lines (the window's actions, as the Changes menu binds them).
     */
    @Test
    void firstChangeAndWholeFile() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // The text is thirty lines, "line1\n" through "line30\n".
        final String lines = String.join("", IntStream.rangeClosed(1, 30).mapToObj(i -> "line" + i + "\n").toList());
        repo.commitFile("a.txt", lines);
        Files.writeString(repo.dir.resolve("a.txt"), lines.replace("line2\n", "two\n").replace("line25\n", "twenty-five\n"));
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        window.selectFile("a.txt");
        final StyledText changes = (StyledText) window.frame.getViews().getView("changes");
        window.waitFor(() -> changes.getText().contains("+two"), "a.txt's changes");

        // The caret starts once at offset 0, above the first hunk, and once at the end of the
        // text, below every hunk. First Change has to land on the first hunk's header from either
        // side.
        for (int offset : new int[]{0, changes.getCharCount()}) {
            changes.setCaretOffset(offset);
            // Focus moves to the changes view before each trigger, so the window-level action has
            // the changes view to act on.
            window.frame.getViews().focus("changes");
            window.frame.getAction(ConfigKeys.FIRST_CHANGE).trigger();
            assertEquals("@@ -1,5 +1,5 @@", changes.getLine(changes.getLineAtOffset(changes.getCaretOffset())));
        }

        // A MenuDetect followed by a Show on the menu mimics a right-click. This gives any
        // listener that fills the context menu a chance to run before its items are searched.
        changes.notifyListeners(SWT.MenuDetect, new Event());
        changes.getMenu().notifyListeners(SWT.Show, null);
        Arrays.stream(changes.getMenu().getItems()).filter(item -> item.getText().startsWith("Show Whole File")).findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
        // In the whole-file view, unchanged lines carry a leading space, so " line30" only appears
        // once the full file is shown and not just the hunks.
        window.waitFor(() -> changes.getText().contains(" line30"), "the whole file");
        assertTrue(changes.getText().contains(" line1\n-line2\n+two\n line3\n"), changes.getText());
        changes.setCaretOffset(0);
        // From caret 0, the steps run as follows: Last lands on -line25, First on -line2, Next
        // moves forward to -line25, and Previous back to -line2. In the whole-file view the caret
        // stops on the removed line of each change, not on a hunk header.
        for (Object[] step : new Object[][]{{ConfigKeys.LAST_CHANGE, "-line25"}, {ConfigKeys.FIRST_CHANGE, "-line2"}, {ConfigKeys.NEXT_CHANGE, "-line25"}, {ConfigKeys.PREVIOUS_CHANGE, "-line2"}}) {
            window.frame.getAction((ActionKey) step[0]).trigger();
            assertEquals(step[1], changes.getLine(changes.getLineAtOffset(changes.getCaretOffset())));
        }
        window.settle();
    }

    /** The branches tree's Stashes node lists the repository's stashes. */
    @Test
    void stashesAreListed() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        Files.writeString(repo.dir.resolve("a.txt"), "one\n");
        // Each stash push stores the change in a.txt and resets the work tree, so the second write
        // starts from the committed text again.
        repo.git("stash", "push", "-q", "-m", "first stash");
        Files.writeString(repo.dir.resolve("a.txt"), "two\n");
        repo.git("stash", "push", "-q", "-m", "second stash");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        final Control branches = window.frame.getViews().getView("branches");
        // The branches view itself is a List (it is cast to one elsewhere in this file), so the
        // Stashes node lives in a Tree beside it. That Tree is found among the parent's trees by
        // skipping the directories view.
        final Tree tree = BlameViewTest.find(branches.getParent(), Tree.class).stream().filter(found -> found != window.frame.getViews().getView("directories")).findFirst().orElseThrow();
        window.waitFor(() -> stashes(tree).size() == 2, "two stashes listed");
        // git keeps the newest stash at stash@{0}, so "second stash" is expected as the first
        // child.
        assertTrue(stashes(tree).get(0).contains("second stash"), stashes(tree).toString());
        assertTrue(stashes(tree).get(1).contains("first stash"), stashes(tree).toString());
        window.settle();
    }

    /**
     * The method scans only the top-level items for the one titled "Stashes" and returns its
     * children's texts. An empty list comes back while that group is missing, so waitFor simply
     * keeps polling.
     */
    private static List<String> stashes(Tree tree) {
        for (TreeItem group : tree.getItems()) {
            if (group.getText().equals("Stashes")) {
                return Arrays.stream(group.getItems()).map(TreeItem::getText).toList();
            }
        }
        return List.of();
    }

    /**
     * With the services started as the launcher starts them once its windows show, the main window
     * and the log its toolbar opens follow a commit made outside (without a file change) and a file
     * written outside, without Refresh, which keeps the selected file; the repository stays open
     * while a window shows it.
     */
    @Test
    void windowsFollowChangesMadeOutside() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        final NorteRexApp app = window.app;
        // The updater is started by hand here, since the windows have to follow changes made
        // outside without any Refresh.
        final StartupSession session = startMonitor(app);
        window.press("Log");
        window.waitFor(() -> app.getWindowHost().getContent().getViews().stream().anyMatch(LogView.class::isInstance), "the log window");
        final LogView log = (LogView) app.getWindowHost().getContent().getViews().stream().filter(LogView.class::isInstance).findFirst().orElseThrow();
        // A new JobTestRepo has one commit, so a one-row table means the log has loaded.
        window.waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 1, "the log's commit");

        // An empty commit moves HEAD without touching a file, so the windows can only learn of it
        // through the refs.
        repo.git("commit", "-q", "--allow-empty", "-m", "outside");
        final org.eclipse.swt.widgets.List outgoing = (org.eclipse.swt.widgets.List) window.frame.getViews().getView("outgoing");
        // Both windows must go from one commit to two: the main window's outgoing list and the
        // log's graph table.
        window.waitFor(() -> outgoing.getItemCount() == 2 && log.graphPane.getTable().getRows().size() == 2, "the commit in both windows");
        // the log opened on its Branches tab: its Graph shows the new commit on top
        LogGraphPaneTest.showTab(log.getShell(), "Graph");
        // The top-left pixel of the graph control hits the first row, so the new commit has to be
        // on top.
        assertEquals(log.graphPane.getTable().getRows().get(0), log.graphPane.getControl().hitTest(1, 1).getFirst());
        Files.writeString(repo.dir.resolve("a.txt"), "changed outside\n");
        window.selectFile("a.txt");
        // The three rows are the two commits plus the Working Tree row that appears once a.txt is
        // modified.
        window.waitFor(() -> log.graphPane.getTable().getRows().size() == 3, "the log's Working Tree row");
        // saved again, the selected file stays selected with its changes shown
        final StyledText changes = (StyledText) window.frame.getViews().getView("changes");
        Files.writeString(repo.dir.resolve("a.txt"), "saved again\n");
        window.waitFor(() -> changes.getText().contains("+saved again"), "the selected file's new changes");
        // Column 1 of the first selected row must still name a.txt after the update, which shows
        // the reload kept the selection.
        assertEquals("a.txt", ((Table) window.frame.getViews().getView("files")).getSelection()[0].getText(1));

        RepositoryListWindowTest.repositoryMenu(window, (Tree) window.frame.getViews().getView("directories"), "repo", "Close");
        // Closing the repository in the main window leaves it in the lister's open list, because
        // the log window still shows it.
        assertEquals(List.of(repo.dir), session.getRepoLister().getOpenRepositories().stream().map(Repository2::getPath).toList());
        // Once the last window showing it is closed, nothing keeps the repository open.
        log.close(true);
        assertTrue(session.getRepoLister().getOpenRepositories().isEmpty());
        window.settle();
    }

    /** The file monitor's updater, started as the launcher starts it. */
    private static StartupSession startMonitor(NorteRexApp app) {
        final StartupSession session = app.getSession();
        // The tracker is built from the application's background tasks and the main thread's UI
        // context, the same sources the app itself provides.
        final ProgressTracker tracker = new ProgressTracker(app.getBackgroundTasks(), true, ApplicationThread.getMain().getUiContext());
        // The app's own trigger watcher is passed in, which is the same object the ignored-folders
        // test counts directories on.
        RepoStatusUpdater.start(session.getRepositoryLister(), session.getRepositoryGroups(), session.getContext().getBackgroundFetch(), tracker, app.getMessageQueue(),
                app.getRepositoryProvider().getTriggerWatcher(), app.getRepoSource(), app.getRepositoryModel().getRepositoryRef(), app.getOptions());
        return session;
    }

    /** A folder made after the window opened, in the work tree and below .git/refs, is watched from then on. */
    @Test
    void foldersMadeOutsideAreWatched() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        startMonitor(window.app);
        // The folder sub exists only after the window opened. Committing a file in it gives a
        // first outside change to wait for.
        Files.createDirectory(repo.dir.resolve("sub"));
        Files.writeString(repo.dir.resolve("sub/f.txt"), "x\n");
        repo.git("add", "sub");
        repo.git("commit", "-q", "-m", "sub");
        final org.eclipse.swt.widgets.List outgoing = (org.eclipse.swt.widgets.List) window.frame.getViews().getView("outgoing");
        // Two entries in outgoing show the sub commit was picked up.
        window.waitFor(() -> outgoing.getItemCount() == 2, "the commit listed");
        // g.txt is written into sub after the commit. It appears only if sub itself came under
        // watch once it was created.
        Files.writeString(repo.dir.resolve("sub/g.txt"), "y\n");
        final Table files = (Table) window.frame.getViews().getView("files");
        window.waitFor(() -> Arrays.stream(files.getItems()).anyMatch(item -> item.getText(1).contains("g.txt")), "the file in the new folder");
        final org.eclipse.swt.widgets.List branches = (org.eclipse.swt.widgets.List) window.frame.getViews().getView("branches");
        // Creating feat/one makes the new folder refs/heads/feat. feat/two is then written into
        // that folder, so it shows only if the folder was watched from the moment it was made.
        repo.git("branch", "feat/one");
        window.waitFor(() -> Arrays.stream(branches.getItems()).anyMatch(branch -> branch.contains("feat/one")), "the first branch");
        repo.git("branch", "feat/two");
        window.waitFor(() -> Arrays.stream(branches.getItems()).anyMatch(branch -> branch.contains("feat/two")), "the branch in refs/heads/feat/");
        window.settle();
    }

    /**
     * A folder the repository ignores, there at the start or made later, is not watched; once
     * .gitignore no longer names it, it is, and a file written there shows without Refresh.
     */
    @Test
    void ignoredFoldersAreNotWatched() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // The pattern ignored/ matches a folder of that name at any depth, so both ignored and the
        // later sub/ignored fall under it.
        Files.writeString(repo.dir.resolve(".gitignore"), "ignored/\n");
        Files.createDirectories(repo.dir.resolve("ignored/deep"));
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        final TriggerWatcher watcher = window.app.getRepositoryProvider().getTriggerWatcher();
        startMonitor(window.app);
        // The count stays 0 until the state first reports a number, so this waits for the initial
        // watch to be set up.
        window.waitFor(() -> watched(watcher) > 0, "the repository watched");
        final int atStart = watched(watcher);
        Files.createDirectories(repo.dir.resolve("sub/ignored"));
        // Of sub and sub/ignored, only sub is new and not ignored, so the count rises by exactly
        // one.
        window.waitFor(() -> watched(watcher) == atStart + 1, "the new folder watched");
        // The pause gives a late, unwanted watch on the ignored folder time to register before the
        // count is checked again.
        Thread.sleep(1000);
        window.settle();
        assertEquals(atStart + 1, watched(watcher), watcher.describeState());

        Files.writeString(repo.dir.resolve(".gitignore"), "");
        // Emptying .gitignore adds three folders to the one sub already added: ignored,
        // ignored/deep and sub/ignored. That brings the count to atStart + 4.
        window.waitFor(() -> watched(watcher) == atStart + 4, "the folders no longer ignored watched");
        Files.writeString(repo.dir.resolve("ignored/deep/new.txt"), "x\n");
        final Table files = (Table) window.frame.getViews().getView("files");
        window.waitFor(() -> Arrays.stream(files.getItems()).anyMatch(item -> item.getText(1).contains("new.txt")), "the file in the folder no longer ignored");
        window.settle();
    }

    /** The number of directories the monitor watches below its one root. */
    private static int watched(TriggerWatcher watcher) {
        // The method reads the number in the first "=<digits>}" match of the watcher's state text
        // and returns 0 when there is none. For example, a state ending in "=7}" gives 7.
        final java.util.regex.Matcher count = java.util.regex.Pattern.compile("=(\\d+)}").matcher(watcher.describeState());
        return count.find() ? Integer.parseInt(count.group(1)) : 0;
    }

    /** Closing one of two windows showing a repository leaves it open (watched, reopened at the next start) for the other. */
    @Test
    void repositoryStaysOpenWhileAWindowShowsIt() throws Exception {
        final JobTestRepo first = new JobTestRepo(dir.resolve("r1"));
        final JobTestRepo second = new JobTestRepo(dir.resolve("r2"));
        // The settings go in their own folder so they stay apart from r1 and r2 in the test
        // folder.
        final MenuWindowDriver window = new MenuWindowDriver(dir.resolve("settings"), first.dir, display);
        final StartupSession session = startMonitor(window.app);
        final Repository2 repository = session.getRepoLister().addRepository(second.dir, true, null);
        // r2 is added to the lister and opened in the existing main window, so the window lists
        // both repositories.
        window.app.getWindowManager().openRepository(repository, window.frame, false, false);
        final Tree tree = (Tree) window.frame.getViews().getView("directories");
        window.waitFor(() -> tree.getItemCount() == 2, "both repositories listed");
        RepositoryListWindowTest.repositoryMenu(window, tree, "r2", "Open Repository in New Window");
        window.waitFor(() -> window.app.getWindowHost().getContent().getViews().stream().filter(MainFrame.class::isInstance).count() == 2, "the new window");
        final MainFrame other = (MainFrame) window.app.getWindowHost().getContent().getViews().stream().filter(view -> view instanceof MainFrame && view != window.frame).findFirst().orElseThrow();
        window.settle();
        other.close();
        window.settle();
        // The main window still shows r2, so closing the second window must not close the
        // repository.
        assertTrue(repository.isOpened(), "r2 still open");
        // Selecting r2 in the tree, with the Selection event sent by hand, makes the files view
        // show r2. This is why new.txt can be seen there.
        tree.setSelection(java.util.stream.Stream.of(tree.getItems()).filter(item -> item.getText().equals("r2")).findFirst().orElseThrow());
        tree.notifyListeners(SWT.Selection, null);
        window.settle();
        Files.writeString(second.dir.resolve("new.txt"), "outside\n");
        final Table files = (Table) window.frame.getViews().getView("files");
        // new.txt only shows without Refresh if r2 kept its watch after the other window closed.
        window.waitFor(() -> Arrays.stream(files.getItems()).anyMatch(item -> item.getText(1).equals("new.txt")), "the file made outside");
        RepositoryListWindowTest.repositoryMenu(window, tree, "r2", "Close");
        window.settle();
        // With r2 closed in the only window that still showed it, no window holds it, so it is no
        // longer open.
        assertFalse(repository.isOpened(), "r2 closed with the last window showing it");
    }
}
