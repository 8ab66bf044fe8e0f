/*
 * Drives the real main window under an X display against a local HostingStandIn server. Each test
 * makes a one-commit repository whose origin points at bitbucket.org or at the server's Bitbucket
 * Server path. It posts an open pull request to the server, writes hosting-providers.yml with an
 * account and opens the window. It then waits, pumping SWT events, until a List shows the pull
 * request. Menu items are fired by sending Selection events directly, and the server's REST
 * endpoints are polled until the comment or approval appears. The display and server are torn down
 * after each test.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window of a repository whose origin is on Bitbucket Cloud or on a Bitbucket Server,
 * with an account of hosting-providers.yml on the stand-in stubs/hosting_server.py: the window finds
 * the provider of the remote, lists the repository's open pull requests, and Add Bitbucket (Server)
 * Comment of the commit list's context menu posts the dialog's text on the commit.
 */
class BitbucketCommentWindowTest {
    private static final String TOKEN = "stand-in-token";

    @TempDir
    Path dir;

    private Display display;
    private NorteRexApp app;
    private HostingStandIn server;
    private String base;

    @BeforeEach
    void start() throws Exception {
        // The assumption aborts before the server or the display is created, which is why stop
        // checks both fields for null.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        server = new HostingStandIn();
        base = server.base;
        display = Display.getDefault();
        app = TestApplication.create(dir, display);
    }

    @AfterEach
    void stop() {
        if (display != null && !display.isDisposed()) {
            while (display.readAndDispatch()) {
            }
            display.dispose();
        }
        if (server != null) {
            server.close();
        }
    }

    /**
     * Creates dir/repo if needed and runs git there with user.name and user.email given through
     * -c, so commits work without any git configuration. The five fixed words come before the
     * caller's arguments. Output and error are merged, decoded with the platform charset and
     * trimmed, so rev-parse returns the bare hash.
     */
    private String git(String... args) throws Exception {
        final Path repo = dir.resolve("repo");
        Files.createDirectories(repo);
        final String[] command = new String[args.length + 5];
        System.arraycopy(new String[]{"git", "-c", "user.name=Tester", "-c", "user.email=tester@example.com"}, 0, command, 0, 5);
        System.arraycopy(args, 0, command, 5, args.length);
        final Process process = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return output;
    }

    private String call(String method, String path, String body) throws Exception {
        // Sends a request to the server's base URL plus path with the Bearer scheme; the tests
        // pass null as body for GET.
        return HostingStandIn.call(method, base + path, "Bearer", body);
    }

    /**
     * Dispatches events while polling, because this thread owns the display and timerExec
     * runnables and UI updates only run from readAndDispatch. It sleeps 20 ms only when no event
     * was pending. After ten seconds it gives up without failing, so each caller asserts the
     * condition once more.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || (child instanceof Button button ? button.getText().equals(text)
                    : child instanceof List list && String.join("\n", list.getItems()).contains(text)))) {
                return (T) child;
            }
            if (child instanceof Composite composite) {
                final T found = find(composite, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A repository with one commit and the given origin; the hash of the commit. */
    private String commit(String origin) throws Exception {
        git("init", "-q", "-b", "main");
        Files.writeString(dir.resolve("repo/a.txt"), "one\n");
        git("add", "a.txt");
        git("commit", "-q", "-m", "first");
        git("remote", "add", "origin", origin);
        return git("rev-parse", "HEAD");
    }

    /** The main window of the repository with the account, once the pull request is on the stand-in. */
    private Shell openWindow(String account, String pullRequests, String pullRequest) throws Exception {
        call("POST", pullRequests, pullRequest);
        Files.createDirectories(app.getApplication().getSettingsDir());
        Files.writeString(app.getApplication().getSettingsDir().resolve("hosting-providers.yml"), "providers:\n" + account);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(dir.resolve("repo"), true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        return frame.getShell();
    }

    /**
     * Chooses the commit's menu item, answers the comment dialog with "Looks good" and waits until
     * the stand-in lists a comment with the expected JSON.
     */
    private void comment(Shell shell, String menuItem, String comments, String expected) throws Exception {
        // The commit list is the List whose items contain the commit message. Selection and Show
        // are sent by hand because notifyListeners selects and opens nothing itself; Show lets the
        // menu's listeners run before its items are read.
        final List commits = find(shell, List.class, "first");
        commits.select(0);
        commits.notifyListeners(SWT.Selection, null);
        commits.getMenu().notifyListeners(SWT.Show, null);
        MenuItem add = null;
        for (MenuItem item : commits.getMenu().getItems()) {
            if (item.getText().equals(menuItem)) {
                add = item;
            }
        }
        assertNotNull(add, menuItem);
        // The timer is set before the menu item fires, because the Selection below may not return
        // while the dialog is open. After 500 ms it fills the Text and sends Selection to the Add
        // button of a visible Add Comment shell.
        display.timerExec(500, () -> {
            for (Shell dialog : display.getShells()) {
                if (dialog.getText().equals("Add Comment") && dialog.isVisible()) {
                    find(dialog, Text.class, null).setText("Looks good");
                    find(dialog, Button.class, "Add").notifyListeners(SWT.Selection, null);
                }
            }
        });
        add.notifyListeners(SWT.Selection, null);
        // An exception from the request counts as not there yet, so polling goes on until the
        // timeout.
        waitFor(() -> {
            try {
                return call("GET", comments, null).contains(expected);
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(call("GET", comments, null).contains(expected));
    }

    /** Job: a bitbucket.org origin gets the Bitbucket provider, which lists the pull request and comments on its head. */
    @Test
    void bitbucketCloudListsThePullRequestAndCommentsOnItsHead() throws Exception {
        // The Cloud pull request gives its source commit as only the first 12 characters of the
        // hash. The Server tests below give the full hash.
        final String head = commit("https://bitbucket.org/norterex/demo.git");
        final Shell shell = openWindow("  - name: bitbucket\n    protocol: http\n    params: url=" + base + "/bitbucket;token=" + TOKEN + "\n",
                "/bitbucket/2.0/repositories/norterex/demo/pullrequests",
                "{\"title\": \"Feature\", \"state\": \"OPEN\", \"source\": {\"branch\": {\"name\": \"feature\"}, \"commit\": {\"hash\": \""
                        + head.substring(0, 12) + "\"}}, \"destination\": {\"branch\": {\"name\": \"main\"}}}");
        waitFor(() -> find(shell, List.class, "Bitbucket #1 Feature (feature)") != null);
        assertNotNull(find(shell, List.class, "Bitbucket #1 Feature (feature)"));

        // The comment is read back from the commit path with the full hash. Bitbucket Cloud's body
        // is expected to carry the text under raw, Bitbucket Server's under text.
        comment(shell, "Add Bitbucket Comment", "/bitbucket/2.0/repositories/norterex/demo/commit/" + head + "/comments",
                "\"raw\": \"Looks good\"");
    }

    /** Job: an origin on a Bitbucket Server account's host gets the Bitbucket Server provider, the same way. */
    @Test
    void bitbucketServerListsThePullRequestAndCommentsOnItsHead() throws Exception {
        // The origin lies on the server's own host under bitbucket-server, the same base as the
        // work account's url, which is how this remote is to be tied to that account.
        final String head = commit(base + "/bitbucket-server/scm/norterex/demo.git");
        final Shell shell = openWindow("  - name: work\n    type: bitbucket-server\n    protocol: http\n    params: url=" + base + "/bitbucket-server;token=" + TOKEN + "\n",
                "/bitbucket-server/rest/api/1.0/projects/norterex/repos/demo/pull-requests",
                "{\"title\": \"Feature\", \"state\": \"OPEN\", \"fromRef\": {\"id\": \"refs/heads/feature\", \"displayId\": \"feature\", \"latestCommit\": \""
                        + head + "\"}, \"toRef\": {\"id\": \"refs/heads/main\"}}");
        waitFor(() -> find(shell, List.class, "Bitbucket Server #1 Feature (feature)") != null);
        assertNotNull(find(shell, List.class, "Bitbucket Server #1 Feature (feature)"));

        comment(shell, "Add Bitbucket Server Comment", "/bitbucket-server/rest/api/1.0/projects/norterex/repos/demo/commits/" + head + "/comments",
                "\"text\": \"Looks good\"");
    }

    /** Job: Resolve of the commit list's menu, on the head of a Bitbucket Server pull request, approves the pull request. */
    @Test
    void bitbucketServerResolveApprovesThePullRequest() throws Exception {
        final String head = commit(base + "/bitbucket-server/scm/norterex/demo.git");
        final String pullRequests = "/bitbucket-server/rest/api/1.0/projects/norterex/repos/demo/pull-requests";
        final Shell shell = openWindow("  - name: work\n    type: bitbucket-server\n    protocol: http\n    params: url=" + base + "/bitbucket-server;token=" + TOKEN + "\n",
                pullRequests, "{\"title\": \"Feature\", \"state\": \"OPEN\", \"fromRef\": {\"id\": \"refs/heads/feature\", \"displayId\": \"feature\", \"latestCommit\": \""
                        + head + "\"}, \"toRef\": {\"id\": \"refs/heads/main\"}}");
        waitFor(() -> find(shell, List.class, "Bitbucket Server #1 Feature (feature)") != null);
        final List commits = find(shell, List.class, "first");
        commits.select(0);
        commits.notifyListeners(SWT.Selection, null);
        commits.getMenu().notifyListeners(SWT.Show, null);
        // Takes the first item labelled Resolve, or null if there is none, so the assertion below
        // reports a missing item.
        final MenuItem resolve = java.util.Arrays.stream(commits.getMenu().getItems()).filter(item -> item.getText().equals("Resolve")).findFirst().orElse(null);
        assertNotNull(resolve);
        resolve.notifyListeners(SWT.Selection, null);
        waitFor(() -> {
            try {
                return call("GET", pullRequests, null).contains("\"approvals\": [\"stand-in\"]");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(call("GET", pullRequests, null).contains("\"approvals\": [\"stand-in\"]"));
    }
}
