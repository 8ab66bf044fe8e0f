/*
 * Drives the commit dialog end to end: each test builds a real repository with the git command,
 * opens the main window on it, picks Local > Commit..., ticks files and edits the message in the
 * dialog, presses its default button, then polls git until the commit shows up. The helpers share
 * the display created before each test: find and findItem walk the widget and menu trees, dialog
 * picks out the visible commit shell, and waitFor pumps events so that the app's background jobs
 * and UI updates can finish.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Local > Commit... of the main window the app's window manager opens (under a display; skipped
 * without one): the commit dialog lists the changed files; the checked one is committed with the
 * typed message, the unchecked staged one stays out of the commit; during a merge, or after a
 * cherry-pick stopped on a conflict, it commits what is staged with git's message.
 */
class CommitDialogWindowTest {
    @TempDir
    Path dir;

    /**
     * Created per test and disposed after it; null when the test was skipped for want of a
     * display.
     */
    private Display display;

    @BeforeEach
    void createDisplay() {
        // Without DISPLAY the test is marked skipped rather than failed, and no display is
        // created.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Runs a git command in the repository and returns its combined, trimmed output. The exit code
     * is ignored, so a command that fails, such as a merge stopping on a conflict, still returns
     * its text.
     */
    private static String git(Path repo, String... args) throws Exception {
        final ProcessBuilder builder = new ProcessBuilder(List.of(args)).directory(repo.toFile()).redirectErrorStream(true);
        // A status read while a job runs must not take the index lock the job needs.
        builder.environment().put("GIT_OPTIONAL_LOCKS", "0");
        final Process process = builder.start();
        // The output is read to the end before waiting, so a full pipe cannot block the process
        // while the test waits on it.
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }

    /**
     * Depth-first search that returns the first control of the type in child order, or null.
     */
    private static <T extends Control> T find(Control control, Class<T> type) {
        // A Tree with no items is passed over, so the search goes on to a tree that actually lists
        // something.
        if (type.isInstance(control) && !(control instanceof Tree tree && tree.getItemCount() == 0)) {
            return type.cast(control);
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                final T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches by prefix, so "Commit..." also finds an item whose text goes on with an accelerator,
     * and it searches submenus depth first. Returns null when nothing matches.
     */
    private static MenuItem findItem(Menu menu, String text) {
        // Menus that fill in or enable their items when shown are brought up to date before their
        // items are read.
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
            if (item.getMenu() != null) {
                final MenuItem found = findItem(item.getMenu(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls for up to 10 seconds, handling every pending event and then sleeping 50 ms between
     * checks. It does not fail on timeout; the caller asserts afterwards.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            while (display.readAndDispatch()) {
            }
            Thread.sleep(50);
        }
    }

    /**
     * Returns the first visible shell whose title starts with "Commit", or null while the dialog
     * is not open.
     */
    private Shell dialog() {
        for (Shell shell : display.getShells()) {
            if (shell.getText().startsWith("Commit") && shell.isVisible()) {
                return shell;
            }
        }
        return null;
    }

    @Test
    void commitFromTheLocalMenuCommitsTheCheckedFilesWithTheTypedMessage() throws Exception {
        final Path repo = dir.resolve("repo");
        Files.createDirectories(repo);
        git(repo, "git", "init", "-q", "-b", "main");
        git(repo, "git", "config", "user.name", "A");
        git(repo, "git", "config", "user.email", "a@localhost");
        Files.writeString(repo.resolve("a.txt"), "a\n");
        git(repo, "git", "add", "a.txt");
        git(repo, "git", "commit", "-q", "-m", "first");
        Files.writeString(repo.resolve("a.txt"), "a2\n");
        Files.writeString(repo.resolve("b.txt"), "b\n");
        git(repo, "git", "add", "b.txt");
        // Builds the app on the test's temp directory and display. The window manager is reached
        // through the UrlValidator type.
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final MainFrame frame = (MainFrame) windows.openRepository(app.getSession().getRepoLister().addRepository(repo, true, null),
                windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        // The first tree in the main window that has items is taken as the repository list.
        final Tree directories = find(frame.getShell(), Tree.class);
        assertNotNull(directories);
        // Setting the selection in code fires no listeners, so Selection is sent by hand; Commit
        // is only enabled once a repository is selected.
        directories.setSelection(directories.getItem(0));
        directories.notifyListeners(SWT.Selection, null);

        final MenuItem commit = findItem(frame.getShell().getMenuBar(), "Commit...");
        assertNotNull(commit);
        assertTrue(commit.isEnabled(), "Commit applies to the selected repository");
        commit.notifyListeners(SWT.Selection, null);
        waitFor(() -> dialog() != null);
        final Shell dialog = dialog();
        assertNotNull(dialog, "the commit dialog opened");
        final Table files = find(dialog, Table.class);
        // Two changes are expected: a.txt modified in the working tree and b.txt new and staged.
        assertEquals(2, files.getItemCount());
        for (TableItem item : files.getItems()) {
            // Only a.txt is ticked; b.txt is unticked although it is staged.
            item.setChecked(item.getText().equals("a.txt"));
        }
        find(dialog, Text.class).setText("Change a");
        final Button commitButton = dialog.getDefaultButton();
        assertEquals("Commit", commitButton.getText());
        commitButton.notifyListeners(SWT.Selection, null);
        // A git failure while polling counts as not yet committed.
        waitFor(() -> {
            try {
                return "Change a".equals(git(repo, "git", "log", "-1", "--format=%s"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("Change a", git(repo, "git", "log", "-1", "--format=%s"));
        // With an empty format, git show prints only the names of the changed files, so HEAD must
        // hold a.txt alone.
        assertEquals("a.txt", git(repo, "git", "show", "--name-only", "--format=", "HEAD"));
        // Porcelain "A  b.txt" means b.txt is still added in the index with a clean working copy.
        // a.txt does not show because it was committed.
        assertEquals("A  b.txt", git(repo, "git", "status", "--porcelain"), "the unchecked file is left out, still staged");
    }

    /**
     * Local > Commit... after a merge or a cherry-pick stopped on a conflict opens with git's message
     * and commits all that is staged with the checked files (git refuses a partial commit there).
     */
    @ParameterizedTest
    @CsvSource(value = {"merge,Merge branch 'other',3", "cherry-pick,a.txt: theirs,2"}, quoteCharacter = '"')
    void commitAfterAStoppedMergeOrCherryPickTakesGitsMessage(String command, String message, int parents) throws Exception {
        // The CSV source uses the double quote as its quote character, so the single quotes in
        // "Merge branch 'other'" stay part of the message. Parents counts the tokens git rev-list
        // --parents prints: the commit plus two parents for a merge, or plus one for a
        // cherry-pick.
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.git("checkout", "-q", "-b", "other");
        repo.commitFile("a.txt", "theirs\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("a.txt", "ours\n");
        // Both branches wrote different content to a.txt, so merging or cherry-picking other stops
        // with CONFLICT. The static helper is used because the command exits non-zero here.
        assertTrue(git(repo.dir, "git", command, "other").contains("CONFLICT"));
        // The conflict is resolved and staged, then two untracked files are added for the dialog
        // to offer.
        Files.writeString(repo.dir.resolve("a.txt"), "both\n");
        repo.git("add", "a.txt");
        Files.writeString(repo.dir.resolve("u.txt"), "u\n");
        Files.writeString(repo.dir.resolve("v.txt"), "v\n");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.run("Local", "Commit...");
        window.waitFor(() -> dialog() != null, "commit dialog");
        final Shell dialog = dialog();
        assertTrue(find(dialog, Text.class).getText().startsWith(message), find(dialog, Text.class).getText());
        for (TableItem item : find(dialog, Table.class).getItems()) {
            // Every file except v.txt is ticked, so u.txt should go into the commit together with
            // the staged a.txt.
            item.setChecked(!item.getText().equals("v.txt"));
        }
        dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
        window.waitFor(() -> repo.git("log", "-1", "--format=%s").equals(message), "committed");
        // Merge: the commit plus two parents gives 3 tokens; cherry-pick: the commit plus one
        // parent gives 2.
        assertEquals(parents, repo.git("rev-list", "--parents", "-n", "1", "HEAD").split(" ").length);
        assertEquals("?? v.txt", repo.git("status", "--porcelain"), "the checked new file is committed with the staged one, the unchecked one left out");
        // With both MERGE_HEAD and CHERRY_PICK_HEAD gone, git no longer sees a merge or
        // cherry-pick in progress.
        assertTrue(Files.notExists(repo.dir.resolve(".git/MERGE_HEAD")) && Files.notExists(repo.dir.resolve(".git/CHERRY_PICK_HEAD")));
        window.settle();
    }

    /** Local > Commit...: ticking Amend last commit over the draft puts the last commit's message in; Commit amends with it. */
    @Test
    void amendTakesTheLastCommitsMessage() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // Two -m options become two paragraphs, so the full message is "Last subject\n\nIts body".
        repo.git("commit", "-q", "--allow-empty", "-m", "Last subject", "-m", "Its body");
        Files.writeString(repo.dir.resolve("b.txt"), "b\n");
        repo.git("add", "b.txt");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.run("Local", "Commit...");
        window.waitFor(() -> dialog() != null, "commit dialog");
        final Shell dialog = dialog();
        // Only the dialog's direct children are searched for the checkbox.
        final Button amend = Arrays.stream(dialog.getChildren()).filter(control -> control instanceof Button button && button.getText().equals("Amend last commit"))
                .map(Button.class::cast).findFirst().orElseThrow();
        // The selection is set first and then announced, because setting it in code fires no
        // Selection event.
        amend.setSelection(true);
        amend.notifyListeners(SWT.Selection, null);
        assertEquals("Last subject\n\nIts body", find(dialog, Text.class).getText());
        dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
        // The amend is done once b.txt, which was only staged, is in HEAD's tree.
        window.waitFor(() -> repo.git("ls-tree", "--name-only", "HEAD").contains("b.txt"), "amended");
        assertEquals("Last subject\n\nIts body", repo.git("log", "-1", "--format=%B").trim());
        // Amending replaces the last commit instead of adding one, so the count stays at 2.
        assertEquals("2", repo.git("rev-list", "--count", "HEAD"));
        window.settle();
    }
}
