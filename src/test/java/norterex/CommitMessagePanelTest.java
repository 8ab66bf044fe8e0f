/*
 * Exercises CommitMessagePanel on its own shell over a repository made by JobTestRepo. setUp wires
 * the panel to a NotesStore that keeps the draft, a job runner, and options that run work on new
 * threads, and then selects the repository's root. The tests type or commit text, build the
 * history menu fresh with historyMenu, fire its items, and wait until the panel's savedText shows
 * the result.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commit message panel on a repository made with git, under a display (Xvfb on CI): the draft
 * kept per repository, the history menu (entries, forget, reset to default, select from log) and
 * the amend toggle.
 */
class CommitMessagePanelTest {
    @TempDir
    Path tmp;

    private Display display;
    private Shell shell;
    private JobTestRepo repo;
    private NotesStore store;
    private CommitMessagePanel panel;
    private RepoRoot root;

    @BeforeEach
    void setUp() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        // Registers the display's thread with ApplicationThread before any widget or panel is
        // made.
        ApplicationThread.create(display);
        shell = new Shell(display);
        repo = new JobTestRepo(tmp.resolve("repo"));
        final UiContext ui = new ShellContext(shell);
        // Options runs each runnable it is given on a new thread.
        final Options options = runnable -> new Thread(runnable).start();
        repo.runner.setWindow(options, new RepositoryRef(null, "repo"));
        store = new NotesStore();
        panel = new CommitMessagePanel(store, new ProgressTracker(new BackgroundTasks(), false, ui), new SelectionContext(), options,
                repo.runner, shell, ui);
        // The control must exist before the panel is given a root.
        panel.createControl(() -> null, shell);
        panel.setNotesFilter(() -> false);
        // The environment is closed once the root is open, and the root is used after that.
        try (ClientEnvironment env = repo.clients.createClientEnvironment(repo.root)) {
            root = RepoRoot.open(repo.dir, env.getRepository(), null, env.getValidator(), null);
        }
        panel.setSelectedRoot(root);
    }

    @AfterEach
    void tearDown() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Polls for up to 5 seconds, sleeping 5 ms only when no event is waiting, and fails if the
     * condition still does not hold.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(5);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A new menu is built on each call, so its items reflect the panel's state at that moment.
     */
    private Menu historyMenu(LogEntry entry) {
        final Menu menu = new Menu(shell);
        panel.addHistoryItems(entry, new MenuBuilder(menu, new MenuActions()));
        return menu;
    }

    private static MenuItem item(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            // Menu text writes a literal ampersand as "&&" so that it is not taken as a mnemonic,
            // so it is turned back into "&" before comparing.
            if (item.getText().replace("&&", "&").equals(text)) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    void draftIsKeptAndHistoryEntryIsSelected() throws Exception {
        panel.getControl().setFocus();
        ((org.eclipse.swt.custom.StyledText) panel.getControl()).setText("Fix & test");
        assertEquals("Fix & test", NotesStore.textOf(root, store));
        // Clearing the note empties the panel, and the typed text is left to be found in the
        // history menu.
        store.setNote(root, null);
        waitFor(() -> "".equals(panel.savedText));
        final MenuItem entry = item(historyMenu(null), "Fix & test");
        assertTrue(entry.getEnabled());
        entry.notifyListeners(SWT.Selection, new Event());
        assertEquals("Fix & test", panel.savedText);
        // Once the panel holds that text, its history entry is disabled.
        assertFalse(item(historyMenu(null), "Fix & test").getEnabled());
    }

    @Test
    void forgetAndResetToDefault() throws Exception {
        // Commits the text, so "old" becomes a history entry; the note is then cleared.
        panel.commitText("old");
        store.setNote(root, null);
        waitFor(() -> "".equals(panel.savedText));
        item(historyMenu(null), "old").notifyListeners(SWT.Selection, new Event());
        item(historyMenu(null), "Forget").notifyListeners(SWT.Selection, new Event());
        // After Forget the store holds no notes for the root.
        assertTrue(store.getNotes(root).isEmpty());
        item(historyMenu(null), "Reset to Default").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> "".equals(panel.savedText));
    }

    @Test
    void selectFromLogTakesTheCommitMessage() throws Exception {
        final RevCommit commit;
        try (Repository repository = new FileRepositoryBuilder().findGitDir(repo.dir.toFile()).build();
             RevWalk walk = new RevWalk(repository)) {
            commit = walk.parseCommit(repository.resolve("HEAD"));
        }
        // A log entry for HEAD with no parents or file changes, so that Select from Log has a
        // commit whose message it can take.
        final LogEntry entry = new LogEntry(CommitIdConverter.toCommitId(commit), commit, new CommitId[0], new FileChange[0],
                ObjectId.zeroId(), java.util.Set.of());
        item(historyMenu(entry), "Select from Log").notifyListeners(SWT.Selection, new Event());
        // HEAD's subject in the JobTestRepo repository is "a.txt: base".
        waitFor(() -> "a.txt: base".equals(panel.savedText));
    }

    @Test
    void amendTakesTheLastMessageAndGivesItBack() throws Exception {
        panel.commitText("new work");
        // Ticking the amend toggle swaps the draft for the last commit's message, and unticking it
        // gives the draft back.
        panel.expandPanel.setSelection(true);
        panel.expandPanel.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> "a.txt: base".equals(panel.savedText));
        panel.expandPanel.setSelection(false);
        panel.expandPanel.notifyListeners(SWT.Selection, new Event());
        assertEquals("new work", panel.savedText);
    }
}
