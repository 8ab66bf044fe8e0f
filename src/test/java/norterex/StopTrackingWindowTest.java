package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Branch > Stop Tracking of the main window as the program builds it: the branch shown in the
 * branches view no longer tracks its upstream on a bare remote (under a display; skipped without one).
 */
class StopTrackingWindowTest {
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

    @Test
    void stopTrackingUnsetsTheUpstream() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final String remote = dir.resolve("remote.git").toString();
        repo.git("init", "-q", "--bare", remote);
        repo.git("remote", "add", "origin", remote);
        repo.git("push", "-q", "-u", "origin", "main");
        // as for Rename, the selection model goes on only while the status lists a file
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        final List branches = (List) window.frame.getViews().getView("branches");
        window.frame.getViews().focus("branches");
        window.waitFor(() -> branches.indexOf("main") >= 0, "main listed");
        branches.select(branches.indexOf("main"));
        window.run("Branch", "Stop Tracking");
        window.waitFor(() -> !configured(repo, "branch.main.remote"), "upstream of main unset");
        window.settle();
    }

    /** Whether git config has the key (git config exits 1 for an unset one). */
    private static boolean configured(JobTestRepo repo, String key) throws Exception {
        return new ProcessBuilder("git", "config", key).directory(repo.dir.toFile()).start().waitFor() == 0;
    }
}
