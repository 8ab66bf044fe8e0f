package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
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
 * The main window of a repository whose origin is on github.com, with a github account of
 * hosting-providers.yml on the stand-in stubs/hosting_server.py: the window's GitHub provider lists
 * the repository's pull requests, and Add GitHub Comment of the commit list's context menu posts
 * the dialog's text to the stand-in.
 */
class HostingCommentWindowTest {
    private static final String TOKEN = "stand-in-token";

    @TempDir
    Path dir;

    private Display display;
    private NorteRexApp app;
    private HostingStandIn server;
    private String api;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        server = new HostingStandIn();
        api = server.base + "/";
        display = Display.getDefault();
        app = TestApplication.create(dir, display);
    }

    /** The account of the kind (github, gitlab) on the stand-in; the calls below go to its API. */
    private void write(String kind) throws IOException {
        api += kind;
        Files.createDirectories(app.getApplication().getSettingsDir());
        Files.writeString(app.getApplication().getSettingsDir().resolve("hosting-providers.yml"),
                "providers:\n  - name: " + kind + "\n    protocol: http\n    params: url=" + api + ";token=" + TOKEN + "\n");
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
        return HostingStandIn.call(method, api + path, "token", body);
    }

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

    /** The repository: one commit, origin at remote; its head. */
    private String init(String remote) throws Exception {
        git("init", "-q", "-b", "main");
        Files.writeString(dir.resolve("repo/a.txt"), "one\n");
        git("add", "a.txt");
        git("commit", "-q", "-m", "first");
        git("remote", "add", "origin", remote);
        return git("rev-parse", "HEAD");
    }

    /** Opens the main window of the repository and waits for the pull request to be listed (none: null). */
    private Shell openWindow(String pullRequest) throws Exception {
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(dir.resolve("repo"), true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Shell shell = frame.getShell();
        waitFor(() -> pullRequest == null || find(shell, List.class, pullRequest) != null);
        if (pullRequest != null) {
            assertNotNull(find(shell, List.class, pullRequest));
        }
        return shell;
    }

    /** Add ... Comment of the commit list's context menu on the commit, answered with the text. */
    private void commentFromMenu(Shell shell, String title, String text) {
        final MenuItem add = commitMenuItem(shell, title);
        display.timerExec(500, () -> {
            for (Shell dialog : display.getShells()) {
                if (dialog.getText().equals("Add Comment") && dialog.isVisible()) {
                    find(dialog, Text.class, null).setText(text);
                    find(dialog, Button.class, "Add").notifyListeners(SWT.Selection, null);
                }
            }
        });
        add.notifyListeners(SWT.Selection, null);
    }

    /** The item of the commit list's context menu on the commit. */
    private MenuItem commitMenuItem(Shell shell, String title) {
        final List commits = find(shell, List.class, "first");
        commits.select(0);
        commits.notifyListeners(SWT.Selection, null);
        commits.getMenu().notifyListeners(SWT.Show, null);
        MenuItem found = null;
        for (MenuItem item : commits.getMenu().getItems()) {
            if (item.getText().equals(title)) {
                found = item;
            }
        }
        assertNotNull(found, title);
        return found;
    }

    /** What the commit menu's item hands to the desktop's opener. */
    private String openedFromMenu(Shell shell, String title) throws Exception {
        final Path opened = MenuWindowDriver.recordOpened(dir);
        try {
            commitMenuItem(shell, title).notifyListeners(SWT.Selection, null);
            waitFor(() -> Files.exists(opened));
            return Files.readString(opened).trim();
        } finally {
            System.clearProperty("norterex.desktop.opener");
        }
    }

    private boolean posted(String path, String text) {
        try {
            return call("GET", path, null).contains("\"" + text + "\"");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Job: GitHub's pull request is listed; a comment on its head commit goes to the pull request, whose
     * head's menu shows it, approves it (Resolve) and hands its page to the desktop's opener.
     */
    @Test
    void listsThePullRequestAndCommentsOnItsHeadCommit() throws Exception {
        write("github");
        final String head = init("https://github.com/norterex/demo.git");
        call("POST", "/repos/norterex/demo/pulls", "{\"title\": \"Feature\", \"head\": \"feature\", \"base\": \"main\", \"head_sha\": \"" + head + "\"}");
        final Shell shell = openWindow("GitHub #1 Feature (feature)");

        commentFromMenu(shell, "Add GitHub Comment", "Looks good");
        waitFor(() -> posted("/repos/norterex/demo/issues/1/comments", "Looks good"));
        assertTrue(posted("/repos/norterex/demo/issues/1/comments", "Looks good"));

        commitMenuItem(shell, "Show Pull Request #1");
        commitMenuItem(shell, "Resolve").notifyListeners(SWT.Selection, null);
        waitFor(() -> posted("/repos/norterex/demo/pulls/1/reviews", "APPROVED"));
        assertTrue(posted("/repos/norterex/demo/pulls/1/reviews", "APPROVED"));
        assertEquals(api + "/norterex/demo/pull/1", openedFromMenu(shell, "Open on GitHub"));
    }

    /** A commit that heads no pull request gets a commit comment. */
    @Test
    void commentsOnACommitOfNoPullRequest() throws Exception {
        write("github");
        final String commit = "/repos/norterex/demo/commits/" + init("https://github.com/norterex/demo.git") + "/comments";
        final Shell shell = openWindow(null);

        commentFromMenu(shell, "Add GitHub Comment", "On the commit");
        waitFor(() -> posted(commit, "On the commit"));
        assertTrue(posted(commit, "On the commit"));
    }

    /**
     * Job: GitLab's merge request is listed; Add GitLab Comment posts a comment on its head commit,
     * Resolve approves it, Open on GitLab hands the merge request's page to the desktop's opener.
     */
    @Test
    void listsTheMergeRequestAndCommentsOnItsCommit() throws Exception {
        write("gitlab");
        final String head = init("https://gitlab.com/norterex/demo.git");
        call("POST", "/api/v4/projects/norterex%2Fdemo/merge_requests", "{\"title\": \"Feature\", \"source_branch\": \"feature\", "
                + "\"target_branch\": \"main\", \"sha\": \"" + head + "\"}");
        final Shell shell = openWindow("GitLab #1 Feature (feature)");

        commentFromMenu(shell, "Add GitLab Comment", "Fine");
        final String commit = "/api/v4/projects/norterex%2Fdemo/repository/commits/" + head + "/comments";
        waitFor(() -> posted(commit, "Fine"));
        assertTrue(posted(commit, "Fine"));

        commitMenuItem(shell, "Resolve").notifyListeners(SWT.Selection, null);
        final String approvals = "/api/v4/projects/norterex%2Fdemo/merge_requests/1/approvals";
        waitFor(() -> posted(approvals, "stand-in"));
        assertTrue(posted(approvals, "stand-in"));
        assertEquals(api + "/norterex/demo/-/merge_requests/1", openedFromMenu(shell, "Open on GitLab"));
    }
}
