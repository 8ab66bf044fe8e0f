/*
 * Feeds four lines to a RebaseOutputHandler that has a recording dialog and monitor, then compares
 * what each one received. Lines with the first total seen become progress updates; the rest,
 * including a "Rebasing" line with another total, are logged as they are.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * "Rebasing (n/m)" lines of git rebase become progress; other lines go to the monitor.
 */
class RebaseOutputHandlerTest {
    @Test
    void rebasingLinesReportProgressOthersAreLogged() {
        final List<String> progress = new ArrayList<>();
        final List<String> logged = new ArrayList<>();
        final ProgressDialog dialog = new ProgressDialog() {
            @Override
            public void setText(String text) {
            }

            @Override
            public void update(long value, long maxValue) {
                progress.add(value + "/" + maxValue);
            }
        };
        final ProgressMonitor2 monitor = new ProgressMonitor2() {
            @Override
            public void log(String message) {
                logged.add(message);
            }
        };
        final RebaseOutputHandler handler = new RebaseOutputHandler(monitor, dialog);
        // "(1/3)" is reported as 0 of 3: step n of m gives n - 1 done, so "(3/3)" gives 2/3.
        handler.filterLine("Rebasing (1/3)");
        handler.filterLine("Rebasing (3/3)");
        // A different total after the first one is no progress.
        handler.filterLine("Rebasing (2/5)");
        // A line without the "Rebasing (n/m)" form goes to the monitor's log unchanged.
        handler.filterLine("Successfully rebased and updated refs/heads/topic.");

        assertEquals(List.of("0/3", "2/3"), progress);
        assertEquals(List.of("Rebasing (2/5)", "Successfully rebased and updated refs/heads/topic."), logged);
    }
}
