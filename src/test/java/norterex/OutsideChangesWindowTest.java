package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.StartupSession;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The windows the window manager opens follow changes made outside the program, which the
 * launcher's background services report (under a display; skipped without one).
 */
class OutsideChangesWindowTest {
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

    /**
     * With the services started as the launcher starts them once its windows show, a file written
     * outside is listed in the main window's files and gives the log window its Working Tree row,
     * without Refresh.
     */
    @Test
    void windowsFollowAFileChangedOutside() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        final NorteRexApp app = window.app;
        final StartupSession session = app.getSession();
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openOptionsWindow(WindowMode.log, true, false);
        windows.openRepositoryInView(session.getRepoLister().find(repo.dir), log, WindowMode.log);
        window.waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 1, "the log's commit");
        // the file monitor's updater, as the launcher starts it once its windows show
        final ProgressTracker tracker = new ProgressTracker(app.getBackgroundTasks(), true, ApplicationThread.getMain().getUiContext());
        RepoStatusUpdater.start(session.getRepositoryLister(), session.getRepositoryGroups(), session.getContext().getBackgroundFetch(), tracker, app.getMessageQueue(),
                app.getRepositoryProvider().getTriggerWatcher(), app.getRepoSource(), app.getRepositoryModel().getRepositoryRef(), app.getOptions());

        Files.writeString(repo.dir.resolve("a.txt"), "changed outside\n");
        window.selectFile("a.txt");
        window.waitFor(() -> log.graphPane.getTable().getRows().size() == 2, "the log's Working Tree row");
        window.settle();
    }
}
