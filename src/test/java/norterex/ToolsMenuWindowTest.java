package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's Tools menu runs the default tools with the selection's variables: Format
 * Patch, Apply Patch and Fast-Forward Merge (under a display; skipped without one).
 */
class ToolsMenuWindowTest {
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

    /** Selects the commit of the commit list at the index. */
    private static void selectCommit(MenuWindowDriver window, int index) {
        final org.eclipse.swt.widgets.List commits = (org.eclipse.swt.widgets.List) window.frame.getViews().getView("outgoing");
        commits.select(index);
        commits.notifyListeners(SWT.Selection, null);
    }

    /**
     * Format Patch, enabled once a commit is selected, writes the selected commit's patch into the
     * repository, the first commit's too.
     */
    @Test
    void formatPatchWritesTheSelectedCommitsPatch() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "two\n");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        assertFalse(window.item("Tools", "Format Patch").isEnabled());

        selectCommit(window, 0);
        window.run("Tools", "Format Patch");
        final Path patch = repo.dir.resolve("0001-b.txt-two.patch");
        window.waitFor(() -> Files.exists(patch) && window.frame.getOutput().contains("0001-b.txt-two.patch"), "patch written");
        assertTrue(Files.readString(patch).contains("+two"), Files.readString(patch));

        selectCommit(window, 1);
        window.run("Tools", "Format Patch");
        window.waitFor(() -> Files.readString(repo.dir.resolve("0001-a.txt-base.patch")).contains("+base"), "first commit's patch written");
        window.settle();
    }

    /** Apply Patch asks for the patch file and applies it to the working tree, which the window then lists without Refresh. */
    @Test
    void applyPatchAppliesTheChosenDiff() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        Files.writeString(repo.dir.resolve("a.txt"), "patched\n");
        final Path patch = Files.writeString(dir.resolve("change.diff"), repo.git("diff") + "\n");
        repo.git("checkout", "a.txt");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.runAnswering("Apply Patch", new String[]{"key", "ctrl+l", "sleep", "1", "type", "--args", "1", patch.toString(), "sleep", "1", "key", "Return"}, "Tools", "Apply Patch");
        window.waitFor(() -> Files.readString(repo.dir.resolve("a.txt")).equals("patched\n"), "patch applied");
        window.selectFile("a.txt");
        window.settle();
    }

    /**
     * Fast-Forward Merge asks with the current branch named, then fast-forwards it to its
     * upstream; on a branch that has diverged from it, or on a detached HEAD, git's reason is shown.
     */
    @Test
    void fastForwardMergeAsksThenFastForwardsOrSaysWhy() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.git("branch", "up");
        repo.git("checkout", "-q", "up");
        repo.commitFile("a.txt", "up\n");
        repo.git("checkout", "-q", "main");
        repo.git("branch", "-q", "-u", "up", "main");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        final String asked = window.runAnswering("", new String[]{"key", "Tab", "Return"}, "Tools", "Fast-Forward Merge");
        assertTrue(asked.contains("Do you want to fast forward 'main' to its tracking branch?"), asked);
        window.waitFor(() -> repo.git("rev-parse", "main").equals(repo.git("rev-parse", "up")), "main fast-forwarded");

        repo.commitFile("b.txt", "main\n");
        repo.git("checkout", "-q", "up");
        repo.commitFile("c.txt", "up\n");
        repo.git("checkout", "-q", "main");
        window.runAnswering("", new String[]{"key", "Tab", "Return"}, "Tools", "Fast-Forward Merge");
        window.waitFor(() -> window.frame.getOutput().contains("Not possible to fast-forward"), "reason shown");

        repo.git("checkout", "-q", "--detach");
        window.refresh();
        window.runAnswering("", new String[]{"key", "Tab", "Return"}, "Tools", "Fast-Forward Merge");
        window.waitFor(() -> window.frame.getOutput().contains("HEAD does not point to a branch"), "no branch: git's reason shown");
        window.settle();
    }
}
