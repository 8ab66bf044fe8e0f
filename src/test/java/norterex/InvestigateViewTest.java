package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.OpenRequest;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Investigate view as the window manager opens it for {@code --investigate FILE:LINE}, behind
 * the licence gate; skipped without a display.
 */
class InvestigateViewTest {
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

    private Shell open(Path file) throws Exception {
        NorteRexApp app = TestApplication.create(dir, display);
        AtomicReference<Boolean> result = new AtomicReference<>();
        String spec = file + ":2";
        Thread thread = new Thread(() -> result.set(app.getWindowManager().openFileView(spec, new OpenRequest(OpenTarget.deepGit, spec, null), ProgressDialog.NONE)));
        thread.start();
        waitFor(() -> !thread.isAlive());
        while (display.readAndDispatch()) {
        }
        assertTrue(result.get());
        for (Shell shell : display.getShells()) {
            if ("investigate".equals(shell.getData("norterex.window"))) {
                return shell;
            }
        }
        throw new AssertionError("no investigate window");
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                Thread.sleep(5);
            }
        }
    }

    private static List<String> column(Table table, int column) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            values.add(table.getItem(i).getText(column));
        }
        return values;
    }

    /**
     * Job: --investigate f.txt:2 blames the file with each line's commit (from the last commit that
     * changed it) and selects line 2; the origin compare shows Bob's commit changing "two" to "TWO", the files list the file that
     * commit changed, and the commit compare its diff.
     */
    @Test
    void investigateShowsTheOriginOfTheSelectedLine() throws Exception {
        Path repo = BlameViewTest.makeRepository(dir);
        // The last commit leaves f.txt alone: its blame starts at the third.
        java.nio.file.Files.writeString(repo.resolve("g.txt"), "other\n");
        BlameViewTest.git(repo, "Carol", "add", "g.txt");
        BlameViewTest.git(repo, "Carol", "commit", "-q", "-m", "fourth");
        Shell shell = open(repo.resolve("f.txt"));
        List<Table> tables = BlameViewTest.find(shell, Table.class);
        Table blame = tables.get(0);
        Table files = tables.get(1);
        List<StyledText> compares = BlameViewTest.find(shell, StyledText.class);

        waitFor(() -> files.getItemCount() > 0 && compares.get(1).getText().contains("+TWO"));
        assertEquals(List.of("Alice", "Bob", "Alice", "Alice", "Bob"), column(blame, 1));
        assertEquals(List.of("  one", "TWO", "three", "four", "five"), column(blame, 3));
        assertEquals(1, blame.getSelectionIndex());
        assertTrue(compares.get(0).getText().contains("-two\n+TWO"), compares.get(0).getText());
        assertEquals(List.of("f.txt"), column(files, 0));
        assertEquals("change", files.getItem(0).getText(1));

        // Selecting the first line follows its origin: Alice's third commit.
        blame.setSelection(0);
        blame.notifyListeners(SWT.Selection, new Event());
        List<Label> labels = BlameViewTest.find(shell, Label.class);
        waitFor(() -> labels.get(0).getText().contains("third") && labels.get(1).getText().contains("third"));
        assertTrue(labels.get(0).getText().contains("second \u2192 f.txt@"), labels.get(0).getText());
    }

    /**
     * Job: a line moved and edited has its origin found by similarity: Bob moved "alpha one" to the
     * end as "alpha one more", and the origin compare names the similarity match.
     */
    @Test
    void movedLineIsMatchedBySimilarity() throws Exception {
        Path repo = java.nio.file.Files.createDirectories(dir.resolve("repo"));
        BlameViewTest.git(repo, "Alice", "init", "-q", "-b", "main");
        BlameViewTest.commit(repo, "Alice", "alpha one\nbeta two\ngamma three\ndelta four\n", "first");
        BlameViewTest.commit(repo, "Bob", "beta two\ngamma three\ndelta four\nalpha one more\n", "second");
        Shell shell = open(repo.resolve("f.txt"));
        Table blame = BlameViewTest.find(shell, Table.class).get(0);
        Label origin = BlameViewTest.find(shell, Label.class).get(0);
        waitFor(() -> blame.getItemCount() == 4);

        blame.setSelection(3);
        blame.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> origin.getText().contains("(similarity match)"));
        assertTrue(origin.getText().contains("first \u2192 f.txt@"), origin.getText());
    }

    /** Job: choosing another file of the line's commit in the files list compares that file. */
    @Test
    void chosenFileOfTheCommitIsCompared() throws Exception {
        Path repo = java.nio.file.Files.createDirectories(dir.resolve("repo"));
        BlameViewTest.git(repo, "Alice", "init", "-q", "-b", "main");
        java.nio.file.Files.writeString(repo.resolve("g.txt"), "gamma\n");
        BlameViewTest.git(repo, "Alice", "add", "g.txt");
        BlameViewTest.commit(repo, "Alice", "alpha\nbeta\n", "first");
        Shell shell = open(repo.resolve("f.txt"));
        Table files = BlameViewTest.find(shell, Table.class).get(1);
        StyledText commitCompare = BlameViewTest.find(shell, StyledText.class).get(1);
        waitFor(() -> files.getItemCount() == 2 && commitCompare.getText().contains("+beta"));
        assertEquals(List.of("f.txt", "g.txt"), column(files, 0));

        files.setSelection(1);
        files.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> commitCompare.getText().contains("+gamma"));
        assertFalse(commitCompare.getText().contains("beta"));
    }

    /**
     * Job: the option Skip Empty Lines blames the file anew, matching lines as if it had no empty
     * lines: Bob moved the empty line and gamma to the top. Matched with the empty line, those two
     * keep Alice; skipping it, alpha and beta do.
     */
    @Test
    void skipEmptyLinesBlamesAnew() throws Exception {
        Path repo = java.nio.file.Files.createDirectories(dir.resolve("repo"));
        BlameViewTest.git(repo, "Alice", "init", "-q", "-b", "main");
        BlameViewTest.commit(repo, "Alice", "alpha\nbeta\n\ngamma\n", "first");
        BlameViewTest.commit(repo, "Bob", "\ngamma\nalpha\nbeta\n", "second");
        Shell shell = open(repo.resolve("f.txt"));
        Table blame = BlameViewTest.find(shell, Table.class).get(0);
        waitFor(() -> blame.getItemCount() == 4);
        assertEquals(List.of("Alice", "Alice", "Bob", "Bob"), column(blame, 1));

        ToolItem skip = BlameViewTest.find(shell, ToolBar.class).get(0).getItem(0);
        assertFalse(skip.getSelection());
        skip.setSelection(true);
        skip.notifyListeners(SWT.Selection, new Event());
        assertTrue(skip.getSelection());
        waitFor(() -> column(blame, 1).equals(List.of("Bob", "Bob", "Alice", "Alice")));
        assertEquals(List.of("", "gamma", "alpha", "beta"), column(blame, 3));
    }

    /** Job: the window's close button closes the Investigate view. */
    @Test
    void closeButtonClosesTheWindow() throws Exception {
        Shell shell = open(BlameViewTest.makeRepository(dir).resolve("f.txt"));
        shell.close();
        assertTrue(shell.isDisposed());
    }
}
