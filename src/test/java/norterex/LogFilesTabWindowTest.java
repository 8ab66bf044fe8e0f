package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log window as the window manager opens it: the Files tab's menus and default action, the
 * Output and Debug Log panes, the tool bars, and the double-click on a commit row or a branch
 * (under a display; skipped without one).
 */
class LogFilesTabWindowTest {
    @TempDir
    Path dir;

    private Display display;
    private JobTestRepo repo;
    private LogView log;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        // main: A B; side: A C; a.txt modified, new.txt untracked
        repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("a.txt", "A\n");
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("c.txt", "C\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("b.txt", "B\n");
        Files.writeString(repo.dir.resolve("a.txt"), "A2\n");
        Files.writeString(repo.dir.resolve("new.txt"), "N\n");
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        // tools of tools.yml, listed under Open With
        ToolRegistry.writeTools(List.of(Tool.create("byteCount", "Byte Count", "wc", "-c " + Tool.DIR.getValue()).setDefaultOn(true)
                .setPattern("*").setTarget(ToolTarget.BOTH), Tool.create("range", "Range", "echo", Tool.HEAD.getValue() + " " + Tool.LIMIT.getValue()
                + ".." + Tool.INDEX.getValue()).setDefaultOn(true).setPattern("*").setTarget(ToolTarget.BOTH)), app.getApplication().getSettingsDir().resolve("tools.yml"));
        final UrlValidator windows = app.getWindowManager();
        log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 5);
    }

    @AfterEach
    void close() {
        System.clearProperty("norterex.desktop.opener");
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Job: Enter on a working-tree file stages it; the menu of two selected working-tree files
     * offers the working tree's items, copies their paths, shows them in the file manager, runs a
     * tool of Open With on each and stages both; a commit's file offers open, log, blame and copy
     * instead; the directory tree's menu offers its items on the directory.
     */
    @Test
    void filesTabMenusActOnTheSelectedFiles() throws Exception {
        final Path opened = MenuWindowDriver.recordOpened(dir);
        log.graphPane.getTable().selectRow(row("Working Tree"));
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        final Table files = (Table) log.changesController.selection.getFileTable().getControl();
        waitFor(() -> texts(files).containsAll(List.of("a.txt", "new.txt")));
        select(files, "new.txt");
        files.notifyListeners(SWT.DefaultSelection, new Event());
        waitFor(() -> git("status", "--porcelain").equals("M a.txt\nA  new.txt"));
        // the window reads the repository again after the job: the row names the staged change
        waitFor(() -> row("Working Tree").getUnresolvedName().startsWith("Working Tree/Index"));

        // the window lists the working tree's files anew after the job
        log.graphPane.getTable().selectRow(row("Working Tree"));
        waitFor(() -> texts(files).containsAll(List.of("a.txt", "new.txt")));
        select(files, "a.txt", "new.txt");
        assertTrue(texts(popup(files)).containsAll(List.of("Stage", "Unstage", "Open With", "Discard...", "Show in File Manager", "Ignore...",
                "Remove...", "Copy File Path", "Copy Relative Path", "Copy File Name")), texts(popup(files)).toString());
        choose(popup(files), "Copy Relative Path");
        assertEquals("a.txt\nnew.txt", clipboard());
        choose(popup(files), "Show in File Manager");
        // each file's directory
        waitFor(() -> Files.readAllLines(opened).equals(List.of(repo.dir.toString(), repo.dir.toString())));
        choose(popup(files), "  Byte Count");
        waitFor(() -> paneText("Output").contains("3 " + repo.dir.resolve("a.txt")) && paneText("Output").contains("2 " + repo.dir.resolve("new.txt")));
        choose(popup(files), "Stage");
        waitFor(() -> git("status", "--porcelain").equals("M  a.txt\nA  new.txt"));

        log.graphPane.getTable().selectRow(row("b.txt: B"));
        waitFor(() -> texts(files).equals(List.of("b.txt")));
        select(files, "b.txt");
        final List<String> items = texts(popup(files));
        assertTrue(items.containsAll(List.of("Open", "Open With", "  Byte Count", "Log", "Blame", "Show in File Manager", "Copy File Name")), items.toString());
        assertFalse(items.contains("Stage"), items.toString());
        choose(popup(files), "Copy File Path");
        assertEquals(repo.dir.resolve("b.txt").toString(), clipboard());


        // the directory tree's menu offers its items on the selected directory
        final Menu directoryMenu = directoryMenu();
        assertTrue(texts(directoryMenu).containsAll(List.of("Open", "Log", "Blame", "Save As...", "Show in File Manager", "Copy Relative Path")),
                texts(directoryMenu).toString());
        choose(directoryMenu, "Show in File Manager");
        waitFor(() -> Files.readAllLines(opened).size() == 3);
        assertEquals(repo.dir.toString(), Files.readAllLines(opened).get(2));
    }

    /**
     * Job: the bottom tool bar's buttons are enabled once the repository shows; the top tool
     * bar's menu names the actions and runs Refresh, which the Debug Log lists; what the checkout
     * job of the Branches pane's menu reports shows in the Output pane.
     */
    @Test
    void toolBarsRunTheActionsAndThePanesFill() throws Exception {
        waitFor(() -> List.of(log.bottomToolBar.getControl().getItems()).stream().allMatch(ToolItem::isEnabled));
        final Menu menu = log.toolBar.getControl().getMenu();
        assertEquals(List.of("Check Out", "Select", "Refresh"), texts(menu));
        choose(menu, "Refresh");
        waitFor(() -> paneText("Debug Log").contains("Refresh " + repo.dir));

        final Tree tree = branchesTree();
        tree.setSelection(BranchesPaneWindowTest.group(tree, "Branches").getItem(1));
        tree.getMenu().notifyListeners(SWT.Show, null);
        choose(tree.getMenu(), "Check Out side");
        waitFor(() -> paneText("Output").contains("Check out side"));
        // the window's refresh after the checkout has run: main may be checked out again
        waitFor(() -> {
            tree.setSelection(BranchesPaneWindowTest.group(tree, "Branches").getItem(0));
            tree.getMenu().notifyListeners(SWT.Show, null);
            return tree.getMenu().getItem(0).isEnabled();
        });
    }

    /**
     * Job: a commit's file offers Show Changes, which shows the Changes tab, and Save As, which
     * writes the commit's version where the user chose (disabled for two files); Open With's tool
     * gets the commit, the commit before it and the current branch, and is disabled without a commit.
     */
    @Test
    void commitFileShowsChangesSavesAndRunsToolsWithTheCommit() throws Exception {
        repo.git("add", "a.txt", "new.txt");
        repo.git("commit", "-qm", "two");
        Files.writeString(repo.dir.resolve("new.txt"), "N2\n");
        choose(log.toolBar.getControl().getMenu(), "Refresh");
        waitFor(() -> log.graphPane.getTable().getRows().size() == 6);
        log.graphPane.getTable().selectRow(row("two"));
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        final Table files = (Table) log.changesController.selection.getFileTable().getControl();
        waitFor(() -> texts(files).equals(List.of("a.txt", "new.txt")));
        select(files, "a.txt", "new.txt");
        assertFalse(item(popup(files), "Save As...").isEnabled());
        select(files, "new.txt");
        choose(popup(files), "Show Changes");
        assertTrue(BlameViewTest.find(log.getShell(), CTabFolder.class).stream().anyMatch(tabs -> tabs.getSelection().getText().equals("Changes")));
        final Path saved = dir.resolve("saved.txt");
        MenuWindowDriver.toMessage(display, "Save As", new String[]{"key", "ctrl+a", "type", "--args", "1", saved.toString(), "sleep", "1", "key", "Return"},
                () -> { choose(popup(files), "Save As..."); return null; });
        assertEquals("N\n", Files.readString(saved));

        final String two = git("rev-parse", "HEAD");
        choose(popup(files), "  Range");
        waitFor(() -> paneText("Output").contains("main " + two + "^.." + two));
        log.graphPane.getTable().selectRow(row("Working Tree"));
        waitFor(() -> texts(files).equals(List.of("new.txt")));
        assertFalse(item(directoryMenu(), "  Range").isEnabled());
    }

    /** Job: a double click on a commit row checks it out, each double click on a branch that branch. */
    @Test
    void doubleClickOnACommitOrABranchRunsItsAction() throws Exception {
        final Tree tree = branchesTree();
        final Commit c = row("c.txt: C");
        log.graphPane.getTable().selectRow(c);
        final Event click = new Event();
        click.button = 1;
        click.x = 5;
        click.y = y(c);
        log.graphPane.getControl().getCanvas().notifyListeners(SWT.MouseDoubleClick, click);
        waitFor(() -> git("rev-parse", "--abbrev-ref", "HEAD").equals("side"));
        waitFor(() -> paneText("Output").contains("git checkout side\nM\ta.txt\nSwitched to branch 'side'"));

        waitFor(() -> BranchesPaneWindowTest.names(tree, "Branches").size() == 2);
        final TreeItem mainItem = BranchesPaneWindowTest.group(tree, "Branches").getItem(0);
        assertEquals("main", mainItem.getText());
        tree.setSelection(mainItem);
        final Event open = new Event();
        open.item = mainItem;
        final int refreshes = paneText("Debug Log").split("Refresh ").length;
        tree.notifyListeners(SWT.DefaultSelection, open);
        waitFor(() -> git("rev-parse", "--abbrev-ref", "HEAD").equals("main"));
        // the window's refresh after the checkout has run
        waitFor(() -> paneText("Debug Log").split("Refresh ").length > refreshes && log.taskQueue.getCurrentTask() == null
                && log.taskQueue.getQueuedTasks().isEmpty());

        // a second double-click on a branch, side2 of side's commit, checks out side2
        repo.git("branch", "side2", "side");
        choose(log.toolBar.getControl().getMenu(), "Refresh");
        waitFor(() -> BranchesPaneWindowTest.names(tree, "Branches").size() == 3);
        open.item = BranchesPaneWindowTest.group(tree, "Branches").getItem(2);
        assertEquals("side2", ((TreeItem) open.item).getText());
        tree.notifyListeners(SWT.DefaultSelection, open);
        waitFor(() -> git("rev-parse", "--abbrev-ref", "HEAD").equals("side2"));
    }

    private String git(String... args) {
        try {
            return repo.git(args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The Branches pane's tree, once it lists both branches. */
    private Tree branchesTree() {
        waitFor(() -> BranchesPaneWindowTest.names(BranchesPaneWindowTest.findBranchesTree(log.getShell()), "Branches").size() == 2);
        return BranchesPaneWindowTest.findBranchesTree(log.getShell());
    }

    /** The row of that message ("Working Tree" for the working tree's row). */
    private Commit row(String message) {
        for (Object row : log.graphPane.getTable().getRows()) {
            final Commit commit = (Commit) row;
            if (commit.getRef() != null ? message.equals("Working Tree") : commit.getMessage().trim().equals(message)) {
                return commit;
            }
        }
        throw new AssertionError("no row " + message);
    }

    /** The y of the row in the graph's canvas. */
    private int y(Commit row) {
        LogGraphPaneTest.showTab(log.getShell(), "Graph");
        final GraphTableControl control = log.graphPane.getControl();
        waitFor(() -> control.getCanvas().getClientArea().height > 0);
        for (int y = 0; y < control.getCanvas().getClientArea().height; y += 2) {
            final Pair hit = control.hitTest(5, y);
            if (hit != null && hit.getFirst() == row) {
                return y;
            }
        }
        throw new AssertionError("row not shown: " + row);
    }

    /** Selects the table's rows of these names, as clicks do. */
    private static void select(Table table, String... names) {
        table.deselectAll();
        for (int i = 0; i < table.getItemCount(); i++) {
            if (List.of(names).contains(table.getItem(i).getText(0))) {
                table.select(i);
            }
        }
        table.notifyListeners(SWT.Selection, new Event());
    }

    /** The table's popup menu, filled as a right click fills it. */
    private static Menu popup(Table table) {
        table.notifyListeners(SWT.MenuDetect, new Event());
        return table.getMenu();
    }

    private static List<String> texts(Table table) {
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            texts.add(table.getItem(i).getText(0));
        }
        return texts;
    }

    private static List<String> texts(Menu menu) {
        final List<String> texts = new ArrayList<>();
        for (MenuItem item : menu.getItems()) {
            texts.add(item.getText());
        }
        return texts;
    }

    /** Shows the Files tab's directory tree and returns its menu on the tree's one directory, as a right click fills it. */
    private Menu directoryMenu() {
        BlameViewTest.find(log.getShell(), org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                .filter(item -> "Show Directories".equals(item.getText())).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
        final java.util.function.Supplier<List<Tree>> shown = () -> BlameViewTest.find(log.getShell(), Tree.class).stream()
                .filter(tree -> tree.isVisible() && tree.getItemCount() == 1).toList();
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        waitFor(() -> shown.get().size() == 1);
        final Tree directories = shown.get().get(0);
        directories.setSelection(directories.getItem(0));
        directories.notifyListeners(SWT.Selection, new Event());
        directories.notifyListeners(SWT.MenuDetect, new Event());
        directories.getMenu().notifyListeners(SWT.Show, new Event());
        return directories.getMenu();
    }

    private static MenuItem item(Menu menu, String text) {
        return Arrays.stream(menu.getItems()).filter(item -> item.getText().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not in " + texts(menu)));
    }

    private static void choose(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (item.getText().equals(text)) {
                assertTrue(item.isEnabled(), text);
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(menu));
    }

    /** The text of the pane of that title, shown. */
    private String paneText(String title) {
        final List<Text> found = new ArrayList<>();
        LogGraphPaneTest.showTab(log.getShell(), title);
        collectTabs(log.getShell(), title, found);
        return found.isEmpty() ? "" : found.get(0).getText();
    }

    private static void collectTabs(Composite parent, String title, List<Text> found) {
        for (Control child : parent.getChildren()) {
            if (child instanceof CTabFolder folder) {
                for (CTabItem item : folder.getItems()) {
                    if (item.getText().equals(title) && item.getControl() != null) {
                        collectTexts(item.getControl(), found);
                    }
                }
            }
            if (child instanceof Composite composite) {
                collectTabs(composite, title, found);
            }
        }
    }

    private static void collectTexts(Control control, List<Text> found) {
        if (control instanceof Text text) {
            found.add(text);
        } else if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                collectTexts(child, found);
            }
        }
    }

    private String clipboard() {
        final Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private void waitFor(Check condition) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!holds(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    private static boolean holds(Check condition) {
        try {
            return condition.holds();
        } catch (Exception e) {
            return false;
        }
    }
}
