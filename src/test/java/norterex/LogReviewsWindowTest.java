/*
 * Checks how the log window shows pull requests from the repository's review database. The first
 * test creates a `topic` branch with a commit and stores a pull request `topic -> main` through a
 * repository handle it then closes. It then opens the log window and pumps the SWT event loop
 * until that label appears on the branch head. The second test uses no window: it builds a review
 * handler around a proxy context and checks which listener events later loads and draft toggles
 * fire, and in what order.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log window shows the pull requests kept in the repository's review database as labels on
 * their versions (under a display; skipped without one).
 */
class LogReviewsWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void open() {
        // Skipped without an X display, because `Display.getDefault()` needs one.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void close() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /** Job: a pull request stored as Pull Requests > Create stores it shows on its branch's head in the log. */
    @Test
    void storedPullRequestShowsOnItsHead() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // The branch gets its own commit so its head differs from `main` and the label has a
        // distinct row.
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("b.txt", "b\n");
        final RepoConfig config = new RepositoryHandleFactory(repo.dir).createHandle(repo.dir);
        final ReviewDatabase database = new ReviewDatabase(new RepoProviderAdapter(config));
        database.initialize("1", true);
        PullRequestMenuActions.create(database, "topic", "main", "Add feature");
        config.closeRepository();

        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        // `rev-parse` output ends in a newline, so it is trimmed before being parsed as a commit
        // id.
        final String head = repo.git("rev-parse", "topic").trim();
        // The label reads "PR <source> -> <target>", here "PR topic -> main", listed among the
        // head row's ref short names.
        waitFor(() -> labels(log, head).contains("PR topic -> main"));
    }

    /** The review handler's listeners hear each later load and draft change, and nothing when added. */
    @Test
    void reviewListenersHearLaterChanges() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // Every method called on the proxy returns the same `Availability` lambda, which reports
        // true.
        final ReviewContext context = (ReviewContext) java.lang.reflect.Proxy.newProxyInstance(ReviewContext.class.getClassLoader(),
                new Class<?>[]{ReviewContext.class}, (proxy, method, args) -> (ReviewContext.Availability) () -> true);
        final PullRequestReviewHandler handler = new PullRequestReviewHandler(context, null, null, null, null);
        final List<String> heard = new java.util.ArrayList<>();
        handler.addChangeListener(source -> heard.add("change"));
        handler.addSecondaryListener(source -> heard.add("drafts"));
        // Adding listeners must not notify them.
        assertEquals(List.of(), heard);
        final RepoConfig config = new RepositoryHandleFactory(repo.dir).createHandle(repo.dir);
        handler.loadPullRequests(null, config, false, true);
        config.closeRepository();
        handler.setIncludeDrafts(true);
        // `loadPullRequests` fires one change event and `setIncludeDrafts(true)` fires one drafts
        // event, in that order.
        assertEquals(List.of("change", "drafts"), heard);
    }

    /** The labels the graph paints on the shown row of the commit. */
    private static List<String> labels(LogView log, String commit) {
        final LogGraphTable table = log.graphPane.getTable();
        final CommitId id = CommitIdConverter.parse(commit);
        // Returns an empty list while the table is absent or the commit is not yet a row, so
        // `waitFor` keeps polling.
        if (table == null || table.findCommit(id) == null) {
            return List.of();
        }
        return log.graphPane.refsOf(id).stream().map(ref -> ref.getRef().getShortName()).toList();
    }

    private void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            // With no pending event, the 50 ms no-op timer bounds how long `sleep()` waits before
            // the condition is rechecked.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }
}
