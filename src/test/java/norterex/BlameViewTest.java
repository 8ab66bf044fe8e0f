package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.OpenRequest;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The blame view as the window manager opens it for {@code --blame FILE:LINE}, behind the licence
 * gate, on a file of several commits by two authors; skipped without a display.
 */
class BlameViewTest {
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

    private static int clock = 1700000000;
    /** Seconds between one git call and the next: 0 for a history made in one second, negative backwards. */
    private static int step = 60;

    static void git(Path repo, String author, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=" + author, "-c", "user.email=" + author + "@localhost"));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(repo.toFile()).inheritIO();
        builder.environment().put("GIT_AUTHOR_NAME", author);
        builder.environment().put("GIT_COMMITTER_NAME", author);
        clock += step;
        builder.environment().put("GIT_AUTHOR_DATE", clock + " +0000");
        builder.environment().put("GIT_COMMITTER_DATE", clock + " +0000");
        assertEquals(0, builder.start().waitFor());
    }

    static void commit(Path repo, String author, String text, String message) throws Exception {
        Files.writeString(repo.resolve("f.txt"), text);
        git(repo, author, "add", "f.txt");
        git(repo, author, "commit", "-q", "-m", message);
    }

    /** f.txt: Alice writes it, Bob changes line 2 and adds line 5, Alice re-indents line 1. */
    static Path makeRepository(Path dir) throws Exception {
        Path repo = Files.createDirectories(dir.resolve("repo"));
        git(repo, "Alice", "init", "-q", "-b", "main");
        commit(repo, "Alice", "one\ntwo\nthree\nfour\n", "first");
        commit(repo, "Bob", "one\nTWO\nthree\nfour\nfive\n", "second");
        commit(repo, "Alice", "  one\nTWO\nthree\nfour\nfive\n", "third");
        return repo;
    }

    /** Runs the window manager's openFileView as the launcher does, off the UI thread. */
    private boolean open(NorteRexApp app, OpenTarget target, String spec) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(app.getWindowManager().openFileView(spec, new OpenRequest(target, spec, null), ProgressDialog.NONE));
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        thread.start();
        long end = System.currentTimeMillis() + 30000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(5);
            }
        }
        while (display.readAndDispatch()) {
        }
        assertFalse(thread.isAlive());
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        return result.get();
    }

    private Shell findShell(String id) {
        for (Shell shell : display.getShells()) {
            if (id.equals(shell.getData("norterex.window"))) {
                return shell;
            }
        }
        return null;
    }

    static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    private static List<String> column(Table table, int column) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            values.add(table.getItem(i).getText(column));
        }
        return values;
    }

    /** Opens the popup menu of the table's selected lines and chooses the item. */
    private void choose(Table table, String text) {
        Menu menu = table.getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems()) {
            if (item.getText().equals(text)) {
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Job: --blame f.txt:2 opens the annotate view with each line's commit, author and date, line
     * 2 selected; its line history lists the line's versions; Copy ID copies the line's commit;
     * the revision selector blames an older revision.
     */
    @Test
    void blameShowsEachLineWithItsCommitAndHistory() throws Exception {
        Path repo = makeRepository(dir);
        NorteRexApp app = TestApplication.create(dir, display);

        assertTrue(open(app, OpenTarget.blame, repo.resolve("f.txt") + ":2"));

        Shell shell = findShell("annotate");
        assertNotNull(shell);
        List<Table> tables = find(shell, Table.class);
        Table annotations = tables.get(0);
        assertEquals(List.of("  one", "TWO", "three", "four", "five"), column(annotations, TextViewer.TEXT));
        assertEquals(List.of("Alice", "Bob", "Alice", "Alice", "Bob"), column(annotations, TextViewer.AUTHOR));
        assertEquals(1, annotations.getSelectionIndex());
        assertFalse(annotations.getItem(1).getText(TextViewer.DATE).isEmpty());
        // Clicking line 2 highlights the other line of its commit, readable in the tooltip's colours.
        annotations.notifyListeners(SWT.Selection, new Event());
        while (display.readAndDispatch()) {
        }
        assertEquals(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND), annotations.getItem(4).getBackground());
        assertEquals(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND), annotations.getItem(4).getForeground());

        // The line history of "TWO": the version Bob wrote, the version before it, its creation.
        Table history = tables.get(1);
        assertEquals(List.of("TWO", "two", "<repository creation>"), column(history, TextViewer.TEXT));

        choose(annotations, "Copy ID");
        String copied = (String) new Clipboard(display).getContents(TextTransfer.getInstance());
        assertEquals(annotations.getItem(1).getText(TextViewer.COMMIT), copied.substring(0, 7));
        // Copy Details: id, modified mark, author, date, subject and text, tab-separated.
        choose(annotations, "Copy Details");
        String[] details = ((String) new Clipboard(display).getContents(TextTransfer.getInstance())).split("\t");
        assertEquals(List.of(annotations.getItem(1).getText(TextViewer.COMMIT), "Bob", "second", "TWO"),
                List.of(details[0], details[2], details[4], details[5]));

        Combo revisions = find(shell, Combo.class).get(0);
        assertEquals(3, revisions.getItemCount());
        revisions.select(1);
        revisions.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("one", "TWO", "three", "four", "five"), column(annotations, TextViewer.TEXT));
        // The selected line follows to the older revision.
        assertEquals(1, annotations.getSelectionIndex());
    }

    /**
     * --blame f.txt:2, line 2 added by the second commit; after a look at the Line History tab,
     * back in Annotations, picking the older revision, which has no line 2, shows its one line and
     * the program goes on (GTK asked the line history's table for a row it was removing).
     */
    @Test
    void pickingRevisionWithoutTheLineGoesOn() throws Exception {
        Path repo = Files.createDirectories(dir.resolve("repo"));
        git(repo, "Alice", "init", "-q", "-b", "main");
        commit(repo, "Alice", "one\n", "first");
        commit(repo, "Bob", "one\ntwo\n", "second");
        NorteRexApp app = TestApplication.create(dir, display);
        assertTrue(open(app, OpenTarget.blame, repo.resolve("f.txt") + ":2"));
        Shell shell = findShell("annotate");
        CTabFolder tabs = find(shell, CTabFolder.class).get(0);
        for (int tab : new int[] {1, 0}) {
            tabs.setSelection(tab);
            tabs.notifyListeners(SWT.Selection, new Event());
            while (display.readAndDispatch()) {
            }
        }
        Combo revisions = find(shell, Combo.class).get(0);
        revisions.select(1);
        revisions.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("one"), column(find(shell, Table.class).get(0), TextViewer.TEXT));
        assertFalse(shell.isDisposed());
    }

    /** The rows of the first table of the window; -1 before it is there. */
    private int rows(String window) {
        Shell shell = findShell(window);
        List<Table> tables = shell != null ? find(shell, Table.class) : List.of();
        return tables.isEmpty() ? -1 : tables.get(0).getItemCount();
    }

    /** Job from the main window: File > Blame and File > Investigate on the selected file open their views. */
    @Test
    void windowMenuOpensBlameAndInvestigate() throws Exception {
        Path repo = makeRepository(dir);
        Files.writeString(repo.resolve("f.txt"), "  one\nTWO\nthree\nfour\nfive\nsix\n");
        MenuWindowDriver window = new MenuWindowDriver(dir, repo, display);
        window.selectFile("f.txt");

        window.run("File", BlameTexts.blameTitle());
        window.waitFor(() -> rows("annotate") == 5, "annotate view");
        assertEquals(List.of("Alice", "Bob", "Alice", "Alice", "Bob"), column(find(findShell("annotate"), Table.class).get(0), TextViewer.AUTHOR));

        window.run("File", BlameTexts.investigateTitle());
        window.waitFor(() -> rows("investigate") == 5, "investigate window");
        window.settle();
    }

    /**
     * Job: File > Blame and File > Investigate of the main window on a history made within one
     * second, whose last commit is dated before its parent, give each line the commit git blame
     * gives it.
     */
    @Test
    void historyOfOneSecondIsBlamedAsGitDoes() throws Exception {
        Path repo;
        step = 0;
        try {
            repo = makeRepository(dir);
            step = -60;
            commit(repo, "Carol", "  one\nTWO\n3\nfour\nfive\n", "fourth");
        } finally {
            step = 60;
        }
        Process blame = new ProcessBuilder("git", "blame", "--root", "-l", "-s", "f.txt").directory(repo.toFile()).start();
        List<String> expected = new String(blame.getInputStream().readAllBytes()).lines().map(line -> line.substring(0, 7)).toList();
        Files.writeString(repo.resolve("f.txt"), "changed\n");
        MenuWindowDriver window = new MenuWindowDriver(dir, repo, display);
        window.selectFile("f.txt");

        window.run("File", BlameTexts.blameTitle());
        window.waitFor(() -> rows("annotate") == 5, "annotate view");
        Table annotations = find(findShell("annotate"), Table.class).get(0);
        assertEquals(expected, column(annotations, TextViewer.COMMIT));
        assertEquals(List.of("Alice", "Bob", "Carol", "Alice", "Bob"), column(annotations, TextViewer.AUTHOR));

        window.run("File", BlameTexts.investigateTitle());
        window.waitFor(() -> rows("investigate") == 5, "investigate window");
        assertEquals(column(annotations, TextViewer.AUTHOR), column(find(findShell("investigate"), Table.class).get(0), 1));
        window.settle();
    }

    /**
     * Mistakes: a file outside any repository gets the window manager's message (read from the
     * log; its box closed with Escape) and no view; a line past the end of the file opens the view
     * with no line selected, where the Investigate window's origin compare asks for a line.
     */
    @Test
    void mistakesGetTheCodesMessages() throws Exception {
        Path repo = makeRepository(dir);
        Path file = Files.writeString(Files.createDirectories(dir.resolve("plain")).resolve("f.txt"), "x\n");
        NorteRexApp app = TestApplication.create(dir, display);
        Runnable closer = new Runnable() {
            @Override
            public void run() {
                Event escape = new Event();
                escape.type = SWT.KeyDown;
                escape.keyCode = SWT.ESC;
                display.post(escape);
                escape.type = SWT.KeyUp;
                display.post(escape);
                display.timerExec(500, this);
            }
        };
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        display.timerExec(500, closer);
        try {
            assertFalse(open(app, OpenTarget.blame, file + ":1"));
            assertFalse(open(app, OpenTarget.deepGit, file + ":1"));
        } finally {
            display.timerExec(-1, closer);
            System.setErr(err);
        }
        assertEquals(2, log.toString().split(Pattern.quote(file + " is not located in a repository."), -1).length - 1);
        assertEquals(null, findShell("annotate"));
        assertEquals(null, findShell("investigate"));

        assertTrue(open(app, OpenTarget.blame, repo.resolve("f.txt") + ":99"));
        Table annotations = find(findShell("annotate"), Table.class).get(0);
        assertEquals(5, annotations.getItemCount());
        assertEquals(-1, annotations.getSelectionIndex());

        assertTrue(open(app, OpenTarget.deepGit, repo.resolve("f.txt") + ":99"));
        Shell investigate = findShell("investigate");
        Table blame = find(investigate, Table.class).get(0);
        for (long end = System.currentTimeMillis() + 20000; blame.getItemCount() < 5 && System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                Thread.sleep(5);
            }
        }
        assertEquals(5, blame.getItemCount());
        assertEquals(-1, blame.getSelectionIndex());
        String origin = find(investigate, Label.class).get(0).getText();
        assertTrue(origin.startsWith("Origin Compare: This view shows the diff for the selected origin candidate"), origin);
    }
}
