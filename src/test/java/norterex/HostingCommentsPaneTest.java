/*
 * Tests the log window's comments pane against a local HostingStandIn server. Each test builds a
 * one-commit repository whose origin matches an account written to hosting-providers.yml, posts
 * comments to the server, opens the log window and selects the commit. It then pumps the SWT event
 * loop until the pane's List shows those comments. It picks row menu items and answers their
 * dialogs from a timer, then checks that the server's JSON and the pane agree. The start fixture
 * sets the shared fields, and open sets log, so open must run before act or replyEditDelete.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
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
 * The comments pane of the log window on a repository whose origin is known to an account of
 * hosting-providers.yml on the stand-in stubs/hosting_server.py: the comments the stand-in keeps on
 * the selected commit are listed, and the row menu's Edit, Reply and Delete change them there.
 */
class HostingCommentsPaneTest {
    /**
     * Equals the token HostingStandIn is started with, so accounts embedding it are authorized;
     * failedEditShowsTheServersReason swaps it out to get a 401.
     */
    private static final String TOKEN = "stand-in-token";

    /**
     * JUnit gives each test a new directory; it is passed to TestApplication.create and holds the
     * repository under repo.
     */
    @TempDir
    Path dir;

    private Display display;
    private NorteRexApp app;
    private HostingStandIn server;
    private String base;
    /**
     * Set by open and read by the waits on the graph pane and the commit details.
     */
    private LogView log;

    @BeforeEach
    void start() throws Exception {
        // A skipped test leaves every field null, which is why stop checks for null before
        // cleaning up.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // Each test starts its own server process on a free port; base is its root URL, and every
        // path below is appended to it.
        server = new HostingStandIn();
        base = server.base;
        // Disposing this display in stop means the next test's getDefault call creates a new one.
        display = Display.getDefault();
        app = TestApplication.create(dir, display);
    }

    @AfterEach
    void stop() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
        if (server != null) {
            server.close();
        }
    }

    /**
     * Runs git in dir/repo, creating that directory on first use, and returns the merged stdout
     * and stderr, trimmed; the exit status is not checked.
     */
    private String git(String... args) throws Exception {
        final Path repo = dir.resolve("repo");
        Files.createDirectories(repo);
        // Five fixed words set the committer identity, so commit works without a global git
        // configuration. Example: git("add", "a.txt") builds a seven-word command.
        final String[] command = new String[args.length + 5];
        System.arraycopy(new String[]{"git", "-c", "user.name=Tester", "-c", "user.email=tester@example.com"}, 0, command, 0, 5);
        System.arraycopy(args, 0, command, 5, args.length);
        final Process process = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from stalling on a full pipe. trim
        // drops the newline so a rev-parse hash can be substituted into paths.
        final String output = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return output;
    }

    /**
     * Sends with the Bearer scheme; path is relative to base.
     */
    private String call(String method, String path, String body) throws Exception {
        return HostingStandIn.call(method, base + path, "Bearer", body);
    }

    /**
     * Turns any failure into false so it can be polled inside waitFor while the server's answer is
     * not there yet.
     */
    private boolean listed(String path, String text) {
        try {
            return call("GET", path, null).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Polls for up to 10 seconds, dispatching SWT events between checks so background results
     * reach the widgets; it sleeps 20 ms only when no event was pending.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        // The final check fails the test with "timed out" when the condition never held.
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /**
     * Searches the whole tree and does not stop at the first match, so every folder below parent
     * that has a tab with this title switches to it.
     */
    private static void tab(Composite parent, String title) {
        for (Control child : parent.getChildren()) {
            if (child instanceof CTabFolder folder) {
                for (CTabItem item : folder.getItems()) {
                    if (item.getText().equals(title)) {
                        folder.setSelection(item);
                    }
                }
            }
            // A CTabFolder is itself a Composite, so its pages are searched as well.
            if (child instanceof Composite composite) {
                tab(composite, title);
            }
        }
    }

    /**
     * Selects the Comments tab everywhere, then returns the first control of the type in
     * depth-first order. A Button matches on equal text, a List when its joined items contain the
     * text, and any control of the type matches when text is null. The cast holds because
     * isInstance was checked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        tab(parent, "Comments");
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

    /**
     * The log window of a repository with one commit and the origin, with the account; the commit is
     * selected once the stand-in has each body of posts posted to the path before it ("HEAD": the commit).
     */
    private Shell open(String origin, String account, String... posts) throws Exception {
        // Exactly one commit gives the graph one row, which the wait below depends on.
        git("init", "-q", "-b", "main");
        Files.writeString(dir.resolve("repo/a.txt"), "one\n");
        git("add", "a.txt");
        git("commit", "-q", "-m", "first");
        // The origin URL decides which provider account the app matches.
        git("remote", "add", "origin", origin);
        // posts holds path/body pairs; "HEAD" in either is replaced by the commit hash, e.g.
        // ".../commits/HEAD/comments" becomes ".../commits/<hash>/comments". An odd-length posts
        // throws at posts[i + 1].
        for (int i = 0; i < posts.length; i += 2) {
            call("POST", posts[i].replace("HEAD", git("rev-parse", "HEAD")), posts[i + 1].replace("HEAD", git("rev-parse", "HEAD")));
        }
        // The account YAML is written before the window opens, so the provider is known when the
        // log loads. Each account string is a list entry indented under providers.
        Files.createDirectories(app.getApplication().getSettingsDir());
        Files.writeString(app.getApplication().getSettingsDir().resolve("hosting-providers.yml"), "providers:\n" + account);
        final UrlValidator windows = app.getWindowManager();
        // Registers the repository and opens it in a log-mode options window; the result is cast
        // to LogView.
        log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(dir.resolve("repo"), true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 1);
        // Selecting every row, here just the one commit, makes it the commit the pane lists
        // comments for.
        log.graphPane.getControl().setSelection(true, log.graphPane.getTable().getRows());
        return log.getShell();
    }

    /** Chooses the item of the menu of the comment row with the text, answering its dialog with answer. */
    private void act(Shell shell, String row, String title, String answer) {
        // find also switches to the Comments tab. The loop does not break, so the last item
        // containing row ends up selected.
        final List comments = find(shell, List.class, row);
        assertNotNull(comments, row);
        for (int i = 0; i < comments.getItemCount(); i++) {
            if (comments.getItem(i).contains(row)) {
                comments.select(i);
            }
        }
        // Firing Show lets the menu's listeners fill or enable items before they are read.
        comments.getMenu().notifyListeners(SWT.Show, null);
        MenuItem chosen = null;
        for (MenuItem item : comments.getMenu().getItems()) {
            if (item.getText().equals(title)) {
                chosen = item;
            }
        }
        assertNotNull(chosen, title);
        assertTrue(chosen.getEnabled(), title);
        // The answer comes from a 500 ms timer, because selecting the item may open a dialog that
        // runs its own event loop. The timer runs inside that loop, fills the first Text of every
        // other visible shell, and presses Edit, or Reply when there is no Edit button. Delete
        // passes null and sets no timer.
        if (answer != null) {
            display.timerExec(500, () -> {
                for (Shell dialog : display.getShells()) {
                    if (dialog.isVisible() && dialog != shell && find(dialog, Text.class, null) != null) {
                        find(dialog, Text.class, null).setText(answer);
                        final Button edit = find(dialog, Button.class, "Edit");
                        (edit != null ? edit : find(dialog, Button.class, "Reply")).notifyListeners(SWT.Selection, null);
                    }
                }
            });
        }
        // Fired after the timer is scheduled, so the timer is pending while any dialog is open.
        chosen.notifyListeners(SWT.Selection, null);
    }

    /** Job: GitHub's commit comment is listed (and shown in the commit's details), edited and deleted on the stand-in, the pane following. */
    @Test
    void gitHubCommentIsListedEditedAndDeleted() throws Exception {
        // HEAD here is replaced by the commit hash, in open and again in path below.
        final String comments = "/github/repos/norterex/demo/commits/HEAD/comments";
        final Shell shell = open("https://github.com/norterex/demo.git", "  - name: github\n    protocol: http\n    params: url=" + base
                + "/github;token=" + TOKEN + ";user=stand-in\n", comments, "{\"body\": \"Looks good\"}");
        final String path = comments.replace("HEAD", git("rev-parse", "HEAD"));
        waitFor(() -> find(shell, List.class, "stand-in at") != null && find(shell, List.class, "Looks good") != null);
        // The commit details show the comment too, so the Commit tab is brought forward for the
        // check below.
        tab(shell, "Commit");
        waitFor(() -> log.nodeSelectionHandler.details.bodyText.getText().contains("Looks good"));

        act(shell, "Looks good", "Edit Comment", "Better");
        waitFor(() -> listed(path, "\"Better\"") && find(shell, List.class, "Better") != null);

        act(shell, "Better", "Delete Comment", null);
        // After the delete the server answers "[]". call_ yields "" on failure, so the condition
        // stays false while the answer can't be read.
        waitFor(() -> call_("GET", path).equals("[]") && find(shell, List.class, "Better") == null);
        assertEquals("[]", call_("GET", path));
    }

    /** Job: GitHub's comment on a line of the commit's file is listed with its file and line, edited and deleted. */
    @Test
    void gitHubLineCommentIsListedEditedAndDeleted() throws Exception {
        final String comments = "/github/repos/norterex/demo/commits/HEAD/comments";
        final Shell shell = open("https://github.com/norterex/demo.git", "  - name: github\n    protocol: http\n    params: url=" + base
                + "/github;token=" + TOKEN + ";user=stand-in\n", comments, "{\"body\": \"On line one\", \"path\": \"a.txt\", \"line\": 1}");
        final String path = comments.replace("HEAD", git("rev-parse", "HEAD"));
        // The "a.txt:1" prefix comes from the posted path and line.
        waitFor(() -> find(shell, List.class, "a.txt:1 stand-in at") != null && find(shell, List.class, "On line one") != null);

        act(shell, "On line one", "Edit Comment", "Better");
        waitFor(() -> listed(path, "\"Better\"") && find(shell, List.class, "Better") != null);
        act(shell, "Better", "Delete Comment", null);
        waitFor(() -> call_("GET", path).equals("[]") && find(shell, List.class, "Better") == null);
    }

    /** Job: Edit after the account's token was changed to a wrong one fails, and an error dialog says why. */
    @Test
    void failedEditShowsTheServersReason() throws Exception {
        final Shell shell = open("https://github.com/norterex/demo.git", "  - name: github\n    protocol: http\n    params: url=" + base
                + "/github;token=" + TOKEN + ";user=stand-in\n", "/github/repos/norterex/demo/commits/HEAD/comments", "{\"body\": \"Looks good\"}");
        waitFor(() -> find(shell, List.class, "Looks good") != null);
        // Runs only after the comments are listed with the right token. It rewrites the first
        // account's token in the settings file so the app's next request is refused.
        final HostingProvidersFile accounts = new HostingProvidersFile(app.getApplication().getSettingsDir().resolve("hosting-providers.yml"),
                app.getRepositoryProvider().getHostingProviders());
        final java.util.List<java.util.Map<String, Object>> entries = accounts.read();
        entries.get(0).put("params", String.valueOf(entries.get(0).get("params")).replace(TOKEN, "wrong-token"));
        accounts.write(entries);

        final String shown = MenuWindowDriver.toMessage(display, () -> {
            act(shell, "Looks good", "Edit Comment", "Better");
            return null;
        });
        // Expects the server's 401 text, carried into the error dialog.
        assertTrue(shown.contains("sgError: GitHub answered 401: Bad credentials"), shown);
    }

    /** Job: a comment on the conversation of the pull request the commit heads is listed with the commit's, and in its details. */
    @Test
    void gitHubPullRequestCommentIsListedOnItsHead() throws Exception {
        // This account has no user parameter. The first body opens a pull request headed at the
        // commit; the comment is posted to issue 1, the pull request just opened.
        final Shell shell = open("https://github.com/norterex/demo.git", "  - name: github\n    protocol: http\n    params: url=" + base
                + "/github;token=" + TOKEN + "\n", "/github/repos/norterex/demo/pulls", "{\"title\": \"F\", \"head\": \"f\", \"base\": \"main\", "
                + "\"head_sha\": \"HEAD\"}", "/github/repos/norterex/demo/issues/1/comments", "{\"body\": \"On the pull request\"}");
        waitFor(() -> find(shell, List.class, "On the pull request") != null);
        tab(shell, "Commit");
        waitFor(() -> log.nodeSelectionHandler.details.bodyText.getText().contains("On the pull request"));
    }

    /** Reply, Edit and Delete on the comment "Looks good" listed for the commit, each seen on the stand-in (path) and in the pane. */
    private void replyEditDelete(Shell shell, String path) throws Exception {
        // The reply is made before the edit and delete, so the final assertion shows that deleting
        // the edited comment leaves the reply in place.
        waitFor(() -> find(shell, List.class, "Looks good") != null);
        act(shell, "Looks good", "Reply Comment", "Thanks");
        waitFor(() -> listed(path, "Thanks") && find(shell, List.class, "Thanks") != null);
        act(shell, "Looks good", "Edit Comment", "Better");
        waitFor(() -> listed(path, "Better") && find(shell, List.class, "Better") != null);
        act(shell, "Better", "Delete Comment", null);
        // !listed would also hold if the server were unreadable; the pane check must hold as well.
        waitFor(() -> !listed(path, "Better") && find(shell, List.class, "Better") == null);
        assertTrue(listed(path, "Thanks"));
    }

    /** Job: GitLab's commit comment gets a reply, is edited and deleted, through the GitLab visitors. */
    @Test
    void gitLabCommentIsRepliedToEditedAndDeleted() throws Exception {
        // GitLab addresses the project by its URL-encoded path, norterex%2Fdemo.
        final String comments = "/gitlab/api/v4/projects/norterex%2Fdemo/repository/commits/HEAD/comments";
        final Shell shell = open("https://gitlab.com/norterex/demo.git", "  - name: gitlab\n    protocol: http\n    params: url=" + base
                + "/gitlab;token=" + TOKEN + ";user=stand-in\n", comments, "{\"note\": \"Looks good\"}");
        replyEditDelete(shell, comments.replace("HEAD", git("rev-parse", "HEAD")));
    }

    /** Job: GitLab's note on a line of the commit's file is listed with its file and line. */
    @Test
    void gitLabLineNoteIsListedWithItsPlace() throws Exception {
        final Shell shell = open("https://gitlab.com/norterex/demo.git", "  - name: gitlab\n    protocol: http\n    params: url=" + base
                + "/gitlab;token=" + TOKEN + ";user=stand-in\n", "/gitlab/api/v4/projects/norterex%2Fdemo/repository/commits/HEAD/comments",
                "{\"note\": \"GL line note\", \"path\": \"a.txt\", \"line\": 1}");
        waitFor(() -> find(shell, List.class, "a.txt:1 stand-in at") != null && find(shell, List.class, "GL line note") != null);
    }

    /** Job: the same on Bitbucket Cloud. */
    @Test
    void bitbucketCommentIsRepliedToEditedAndDeleted() throws Exception {
        final String comments = "/bitbucket/2.0/repositories/norterex/demo/commit/HEAD/comments";
        final Shell shell = open("https://bitbucket.org/norterex/demo.git", "  - name: bitbucket\n    protocol: http\n    params: url=" + base
                + "/bitbucket;token=" + TOKEN + ";user=stand-in\n", comments, "{\"content\": {\"raw\": \"Looks good\"}}");
        replyEditDelete(shell, comments.replace("HEAD", git("rev-parse", "HEAD")));
    }

    /** Job: the same on a Bitbucket Server, whose delete is its review task (ApplyNodeTask). */
    @Test
    void bitbucketServerCommentIsRepliedToEditedAndDeleted() throws Exception {
        final String comments = "/bitbucket-server/rest/api/1.0/projects/norterex/repos/demo/commits/HEAD/comments";
        // The origin points at the server itself under bitbucket-server/scm. The entry sets its
        // type explicitly because its name, work, is not a type.
        final Shell shell = open(base + "/bitbucket-server/scm/norterex/demo.git", "  - name: work\n    type: bitbucket-server\n    protocol: http\n"
                + "    params: url=" + base + "/bitbucket-server;token=" + TOKEN + ";user=stand-in\n", comments, "{\"text\": \"Looks good\"}");
        replyEditDelete(shell, comments.replace("HEAD", git("rev-parse", "HEAD")));
    }

    /** A wrong token: the stand-in refuses it, and the reading of the comments fails with GitHub's message. */
    @Test
    void aWrongTokenGetsTheServersRefusal() {
        // Uses the API directly, with no window. The commit id only needs to be well formed, since
        // the assertion expects the server's refusal message.
        final GitHubApi api = new GitHubApi(RemoteUrl.parse(base + "/github"), RemoteUrl.parse(base), "wrong-token", new GitHubRepoRef("norterex", "demo"));
        final GitException refusal = assertThrows(GitException.class,
                () -> api.getSession().getCommitComments(CommitIdConverter.parse("0123456789012345678901234567890123456789")));
        assertEquals("GitHub answered 401: Bad credentials", refusal.getMessage());
    }

    /**
     * A GET-only form for lambdas: a BooleanSupplier can't throw checked exceptions, so any
     * failure becomes "", which never equals "[]".
     */
    private String call_(String method, String path) {
        try {
            return call(method, path, null);
        } catch (Exception e) {
            return "";
        }
    }
}
