package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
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
 * The log window's Graph pane as the log window builds it (filter field, graph table, drop menu),
 * on the log graph cache of a repository with two branches and a merge (under a display; skipped
 * without one).
 */
class LogGraphPaneTest {
    @TempDir
    Path dir;

    private Display display;
    private JobTestRepo repo;
    private RepoRoot root;
    private final GraphModel graphModel = new GraphModel();
    private LogGraphCache cache;
    private LogGraphPane pane;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        // main: base A B M (merge of side: C); tag v1 on A.
        repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("a.txt", "A\n");
        repo.git("tag", "v1");
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("c.txt", "C\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("b.txt", "B\n");
        repo.git("merge", "-q", "--no-ff", "-m", "M", "side");
        final RepoConfig config = new RepositoryHandleFactory(repo.dir).createHandle(repo.dir);
        root = RepoRoot.open(repo.dir, config, config.getIndexSnapshot(true), new RepositoryValidator() {
            @Override
            public boolean isAllowed(Repository repository, String section, String key, boolean defaultValue) {
                return defaultValue;
            }

            @Override
            public FS getFs() {
                return FS.DETECTED;
            }
        }, repo.dir);
        final UiContext ui = new UiContext() {
        };
        final DropService drops = new DropService(new DropMenuService(repo.clients, Runnable::run, display, ui), repo.runner, ui, this::load);
        graphModel.addListener(model -> load());
        pane = new LogGraphPane(() -> root, () -> cache, graphModel, drops, new GitCommandFactory(null, null, null, null, () -> { }),
                preferences(), ui, rows -> { });
        final Shell shell = new Shell(display);
        pane.create(shell);
        shell.setSize(600, 400);
        shell.open();
        load();
    }

    private static PreferenceStore preferences() {
        final java.util.Map<String, Object> values = new java.util.HashMap<>();
        return new PreferenceStore() {
            public boolean getBoolean(String key, boolean def) { return (Boolean) values.getOrDefault(key, def); }
            public int getInt(String key, int def) { return (Integer) values.getOrDefault(key, def); }
            public String getString(String key, String def) { return (String) values.getOrDefault(key, def); }
            public void putBoolean(String key, boolean value) { values.put(key, value); }
            public void putString(String key, String value) { values.put(key, value); }
            public void put(String key, int value) { values.put(key, value); }
        };
    }

    @AfterEach
    void close() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /** What the log window does on a refresh: the log is built again (with the filter's marker) and shown. */
    private void load() {
        final EditFlags flags = new EditFlags(true, false, graphModel.getMarker());
        try {
            try (ClientEnvironment env = repo.clients.createClientEnvironment(root)) {
                cache = LogGraphCache.create(root, false, FileType.DIRECTORY, CommitActions.DEFAULT, RepoPath.ROOT, null, true, env,
                        flags, LogUpdater.DEFAULT, message -> { }, CommitFilter.DEFAULT);
            }
            cache.bumpCounters();
            cache.refresh(repo.clients, new FilteredCommitFunction(true, Set.of(), false, Set.of(), new CommitSelection(CommitRef.WORKING_TREE, null)),
                    flags, () -> ProgressMonitor2.NONE, null, Selector.AS_IS, (source, text) -> { }, CommitFilter.DEFAULT);
        } catch (GitException e) {
            throw new AssertionError(e);
        }
        display.asyncExec(() -> pane.show(cache));
    }

    private List<Commit> rows() {
        return (List<Commit>) pane.getTable().getRows();
    }

    private Set<String> messages() {
        final Set<String> messages = new HashSet<>();
        for (Commit commit : rows()) {
            messages.add(commit.getMessage().trim());
        }
        return messages;
    }

    private Commit row(String message) {
        for (Commit commit : rows()) {
            if (commit.getMessage().trim().equals(message)) {
                return commit;
            }
        }
        throw new AssertionError("no row " + message + " in " + messages());
    }

    private void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /** The log window the window manager opens, once its Graph pane shows the repository's commits. */
    private LogView openLogWindow() throws Exception {
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 5);
        return log;
    }

    /**
     * Job: the log window the window manager opens builds this pane (graph table with its drop handler)
     * and shows the log: the side branch in a second lane, the tag beside its commit.
     */
    @Test
    void logWindowShowsGraph() throws Exception {
        final LogView log = openLogWindow();
        assertNotNull(log.graphPane.getDragDropHandler());
        final GraphLayoutBase layout = log.graphPane.getTable().getLayout();
        final List<Commit> rows = (List<Commit>) log.graphPane.getTable().getRows();
        assertEquals(2, rows.stream().mapToInt(commit -> layout.getRow(commit).column() + 1).max().orElse(0));
        assertTrue(rows.stream().anyMatch(commit -> ((List<RefLabel>) commit.getRefLabels()).stream()
                .anyMatch(label -> label.getRefName().getDisplayName().equals("v1"))));
    }

    /** Job: selecting a commit in the log window's graph shows its details (headline, author, parents). */
    @Test
    void selectedCommitShowsDetails() throws Exception {
        final LogView log = openLogWindow();
        final Commit merge = ((List<Commit>) log.graphPane.getTable().getRows()).stream().filter(c -> c.getMessage().trim().equals("M")).findFirst().orElseThrow();
        log.graphPane.getTable().selectRow(merge);
        final CommitDetailsView details = log.nodeSelectionHandler.details;
        showTab(log.getShell(), "Commit");
        waitFor(() -> details.messageText.getText().contains("parents"));
        final String header = details.messageText.getText();
        assertTrue(header.startsWith("Commit " + merge.getCommitId().getHash().substring(0, 7)) && header.contains("by " + merge.getAuthorName())
                && header.contains("parents " + repo.git("rev-parse", "--short", "main^1")), header);
        assertTrue(details.bodyText.getText().startsWith("M") && details.bodyText.getText().contains("main"), details.bodyText.getText());
    }

    /** Brings the tab of that title to the front, as a click on it does (the other log window tests use it too). */
    static void showTab(org.eclipse.swt.widgets.Composite parent, String title) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            if (child instanceof org.eclipse.swt.custom.CTabFolder folder) {
                for (org.eclipse.swt.custom.CTabItem item : folder.getItems()) {
                    if (item.getText().equals(title)) {
                        folder.setSelection(item);
                    }
                }
            }
            if (child instanceof org.eclipse.swt.widgets.Composite composite) {
                showTab(composite, title);
            }
        }
    }

    /** Job: the graph shows the commits of all branches with their refs and merge parents. */
    @Test
    void graphShowsCommitsWithRefs() {
        waitFor(() -> rows().size() == 5);
        assertEquals(Set.of("a.txt: base", "a.txt: A", "c.txt: C", "b.txt: B", "M"), messages());
        assertEquals(2, row("M").getParents().size());
        assertTrue(row("a.txt: A").getRefs().stream().anyMatch(ref -> ((RefEntry) ref).getRef().isTag()));
    }

    /** Job: the text filter keeps the matches; a text matching nothing shows no rows, clearing it shows all again. */
    @Test
    void textFilterShowsMatchesAndClearingBringsAllBack() {
        waitFor(() -> rows().size() == 5);
        pane.getFilter().setText("no such text");
        waitFor(() -> rows().isEmpty());
        pane.getFilter().setText("c.txt");
        waitFor(() -> messages().equals(Set.of("c.txt: C")));
        pane.getFilter().setText(null);
        waitFor(() -> rows().size() == 5);
    }

    /**
     * Job: the toolbar's Check Out on a commit a local branch points to (also tagged) checks out the
     * branch; on a commit no local branch points to, the commit (detached).
     */
    @Test
    void checkOutTakesTheCommitsBranch() throws Exception {
        repo.git("tag", "v2", "side");
        final LogView log = openLogWindow();
        for (String[] pick : new String[][] {{"c.txt: C", "side"}, {"a.txt: A", "HEAD"}}) {
            log.graphPane.getTable().selectRow(((List<Commit>) log.graphPane.getTable().getRows()).stream()
                    .filter(c -> c.getMessage().trim().equals(pick[0])).findFirst().orElseThrow());
            final org.eclipse.swt.widgets.ToolItem checkOut = java.util.Arrays.stream(log.toolBar.getControl().getItems())
                    .filter(item -> item.getText().equals("Check Out")).findFirst().orElseThrow();
            waitFor(() -> log.selectionController.getSelectedCommits().size() == 1
                    && log.selectionController.getSelectedCommits().get(0).getMessage().trim().equals(pick[0]));
            checkOut.notifyListeners(SWT.Selection, new Event());
            waitFor(() -> git("rev-parse", "--abbrev-ref", "HEAD").equals(pick[1]));
        }
        assertEquals(repo.git("rev-parse", "v1"), repo.git("rev-parse", "HEAD"));
    }

    private String git(String... args) {
        try {
            return repo.git(args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Job: dragging branch side onto commit B opens the drop menu with "Set 'refs/heads/side' to
     * ..." and Cancel last; choosing it moves the branch. A commit dropped onto itself offers
     * nothing.
     */
    @Test
    void dropMenuMovesBranch() throws Exception {
        waitFor(() -> rows().size() == 5);
        final LogDragDropHandler handler = pane.getDragDropHandler();
        final Commit c = row("c.txt: C");
        final Commit b = row("b.txt: B");
        assertFalse(handler.canDrop(List.of(b), LogGraphPane.metaSelection(b, null), b, false));

        final List dragged = pane.draggedItems(c, new RefLabel(((RefEntry) c.getRefs().get(0)).getRefName(), false), Set.of(c));
        assertEquals(List.of("refs/heads/side"), dragged.stream().map(ref -> ((RefEntry) ref).getRef().getName()).toList());
        assertTrue(handler.canDrop(dragged, LogGraphPane.metaSelection(b, null), b, false));

        final Menu[] shown = new Menu[1];
        display.addFilter(SWT.Show, event -> {
            if (event.widget instanceof Menu menu) {
                shown[0] = menu;
            }
        });
        handler.drop(dragged, LogGraphPane.metaSelection(b, null), b, false);
        waitFor(() -> shown[0] != null && shown[0].getItemCount() > 0);
        final List<String> labels = new ArrayList<>();
        MenuItem update = null;
        for (MenuItem item : shown[0].getItems()) {
            labels.add(item.getText());
            if (item.getText().startsWith("Set 'refs/heads/side' to")) {
                update = item;
            }
        }
        assertEquals("Cancel", labels.get(labels.size() - 1), labels.toString());
        assertNotNull(update, labels.toString());
        update.notifyListeners(SWT.Selection, new Event());
        assertEquals(b.getCommitId().getHash(), repo.git("rev-parse", "side"));
    }
}
