/*
 * Checks the JIRA lookup end to end. A repository's git config gets jira.issue set to NR-1, and
 * FilterRegistry turns the repository's settings into a JiraRef whose server is the HostingStandIn
 * /jira path named by the norterex.jira.url system property. JiraQuery then delivers the issue and
 * its sub-task to a callback, while the test pumps the SWT display until that happens or ten
 * seconds pass. Because the property is process-wide, tearDown clears it so later tests do not see
 * it.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Select from JIRA's lookup against the stand-in stubs/hosting_server.py started on a free port:
 * the repository's "jira.issue" on the server of the norterex.jira.url setting gives the issue and
 * its sub-task, one "KEY: summary" line each.
 */
class JiraQueryTest {
    @TempDir
    Path tmp;

    private HostingStandIn server;

    @AfterEach
    void tearDown() {
        // This also runs when the test was skipped before the property was set; clearing an unset
        // property has no effect.
        System.clearProperty("norterex.jira.url");
        if (server != null) {
            server.close();
        }
    }

    @Test
    void listsTheIssueAndItsSubTasksOfTheStandIn() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        server = new HostingStandIn();
        System.setProperty("norterex.jira.url", server.base + "/jira");
        try (Git git = Git.init().setDirectory(tmp.resolve("repo").toFile()).call()) {
            final StoredConfig config = git.getRepository().getConfig();
            config.setString("jira", null, "issue", "NR-1");
            // The value must be saved before RepoConfigData.read so the lookup sees jira.issue.
            config.save();
            final JiraRef issue = FilterRegistry.forSettings(RepoConfigData.read(git.getRepository())).get();

            final Display display = Display.getDefault();
            ApplicationThread.create(display);
            final Shell shell = new Shell(display);
            final AtomicReference<List<JiraQuery.Issue>> found = new AtomicReference<>();
            // An empty anonymous JiraSettings leaves every setting at the interface's defaults.
            JiraQuery.create(issue.key(), issue.url(), new JiraSettings() {
            }, new ShellContext(shell)).execute(found::set);
            final long end = System.currentTimeMillis() + 10_000;
            // readAndDispatch lets work queued on the display run. Sleeping 10 ms only when
            // nothing was pending avoids a busy spin.
            while (found.get() == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            // The shell is disposed before the assertion, so a failing comparison still leaves no
            // window open.
            shell.dispose();
            // The expected text has one line per issue, the issue before its sub-task, joined by a
            // newline.
            assertEquals("NR-1: Show pull requests in the log\nNR-2: List the comments of a pull request",
                    JiraQuery.formatMessage(found.get()));
        }
    }
}
