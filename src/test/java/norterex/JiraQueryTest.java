package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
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

    private Process server;

    @AfterEach
    void tearDown() {
        System.clearProperty("norterex.jira.url");
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    void listsTheIssueAndItsSubTasksOfTheStandIn() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        final int port = startStandIn();
        System.setProperty("norterex.jira.url", "http://localhost:" + port + "/jira");
        try (Git git = Git.init().setDirectory(tmp.resolve("repo").toFile()).call()) {
            final StoredConfig config = git.getRepository().getConfig();
            config.setString("jira", null, "issue", "NR-1");
            config.save();
            final JiraRef issue = FilterRegistry.forSettings(RepoConfigData.read(git.getRepository())).get();

            final Display display = Display.getDefault();
            ApplicationThread.create(display);
            final Shell shell = new Shell(display);
            final AtomicReference<List<JiraQuery.Issue>> found = new AtomicReference<>();
            JiraQuery.create(issue.key(), issue.url(), new JiraSettings() {
            }, new ShellContext(shell)).execute(found::set);
            final long end = System.currentTimeMillis() + 10_000;
            while (found.get() == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            shell.dispose();
            assertEquals("NR-1: Show pull requests in the log\nNR-2: List the comments of a pull request",
                    JiraQuery.formatMessage(found.get()));
        }
    }

    private int startStandIn() throws IOException, InterruptedException {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/hosting_server.py", String.valueOf(port)).inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                return port;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IOException("The stand-in did not start on port " + port);
    }
}
