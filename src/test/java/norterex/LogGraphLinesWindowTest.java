package norterex;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The lines of the log window's graph as the window manager opens it, on a repository where
 * feature forks from "b.txt" and main goes on with four commits (under a display; skipped without one).
 */
class LogGraphLinesWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @AfterEach
    void close() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Job: feature's line to "b.txt" runs down its own lane past main's commits between them; beside
     * the dot of each commit in between (a few pixels off its lane) nothing is drawn.
     */
    @Test
    void lineToParentPassesNoOtherDot() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "B\n");
        for (String name : List.of("d0", "d1", "d2")) {
            repo.commitFile(name + ".txt", name + "\n");
        }
        // a second apart, so the log lists d3, then F, then main's d2, d1, d0 (main in the first lane)
        repo.git("checkout", "-q", "-b", "feature", "HEAD~3");
        Thread.sleep(1_100);
        repo.commitFile("f.txt", "F\n");
        repo.git("checkout", "-q", "main");
        Thread.sleep(1_100);
        repo.commitFile("d3.txt", "d3\n");
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        MenuWindowDriver.waitFor(display, () -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 7, "the log's rows");
        LogGraphPaneTest.showTab(log.getShell(), "Graph");
        final GraphTableControl control = log.graphPane.getControl();
        final Canvas canvas = control.getCanvas();
        MenuWindowDriver.waitFor(display, () -> canvas.getClientArea().height > 0, "the graph shown");
        for (long end = System.currentTimeMillis() + 1_000; System.currentTimeMillis() < end; ) {
            display.readAndDispatch();
        }
        final ImageData pixels = pixels(canvas);
        final org.eclipse.swt.graphics.RGB background = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
        final GraphLayoutBase layout = log.graphPane.getTable().getLayout();
        for (int y = 0; y < pixels.height; y++) {
            final Commit commit = control.hitTest(5, y) == null ? null : (Commit) control.hitTest(5, y).getFirst();
            if (commit == null || !commit.getMessage().startsWith("d") || commit.getMessage().startsWith("d3")
                    || control.hitTest(5, y - 1) != null && control.hitTest(5, y - 1).getFirst() == commit) {
                continue;
            }
            // y is the row's top; the dot sits in the middle of the row, in the middle of its lane.
            final int middle = y + control.getRowHeight() / 2;
            final int x = layout.getRow(commit).column() * AbstractGraphRenderer.LANE_WIDTH + AbstractGraphRenderer.LANE_WIDTH / 2;
            for (int dy = 5; dy <= 8; dy++) {
                for (int dx = 2; dx <= 6; dx++) {
                    for (int[] p : new int[][] {{x + dx, middle - dy}, {x + dx, middle + dy}, {x - dx, middle - dy}, {x - dx, middle + dy}}) {
                        // a line's colour, not the background or the pointer's faint row highlight
                        final org.eclipse.swt.graphics.RGB rgb = pixels.palette.getRGB(pixels.getPixel(p[0], p[1]));
                        assertTrue(Math.abs(rgb.red - background.red) + Math.abs(rgb.green - background.green) + Math.abs(rgb.blue - background.blue) < 48,
                                "drawn beside the dot of " + commit.getMessage().trim() + " at " + p[0] + "," + p[1]);
                    }
                }
            }
        }

        // selected, d1's row keeps feature's line passing it over its background
        int top = 0;
        while (control.hitTest(5, top) == null || !((Commit) control.hitTest(5, top).getFirst()).getMessage().startsWith("d1")) {
            top++;
        }
        control.setSelection(true, List.of(control.hitTest(5, top).getFirst()));
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            display.readAndDispatch();
        }
        final ImageData repainted = pixels(canvas);
        final int middle = top + control.getRowHeight() / 2;
        assertNotEquals(repainted.getPixel(2, middle), repainted.getPixel(AbstractGraphRenderer.LANE_WIDTH * 3 / 2, middle), "feature's line in d1's row");
    }

    private ImageData pixels(Canvas canvas) {
        final Image image = new Image(display, canvas.getClientArea().width, canvas.getClientArea().height);
        final GC gc = new GC(canvas);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        final ImageData pixels = image.getImageData();
        image.dispose();
        return pixels;
    }
}
