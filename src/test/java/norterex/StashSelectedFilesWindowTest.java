package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Local > Stash Selected Files of the main window: the message dialog, then
 * {@link SaveStashFilesOperation} on the files selected in the files view.
 */
class StashSelectedFilesWindowTest {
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

    /** Job: only the selected file goes into the stash; the other change stays. */
    @Test
    void stashesOnlyTheSelectedFile() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "b\n");
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        Files.writeString(repo.dir.resolve("b.txt"), "changed\n");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.selectFile("a.txt");
        window.answer("Stash Selected Files", "only a");
        window.run(MenuTitles.local(), StashTexts.saveSelectionTitle());
        window.waitFor(() -> repo.git("stash", "list").endsWith(": only a"), "a.txt stashed");
        // The stash is listed before the job resets the stashed file.
        window.waitFor(() -> repo.git("status", "--porcelain").equals("M b.txt"), "a.txt reset");
        assertEquals("", repo.git("diff", "--cached", "--name-only"));
        window.settle();
    }
}
