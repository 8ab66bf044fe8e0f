/*
 * Drives the log window under a real SWT display against a local Python HTTP server that acts as a
 * hosting provider. Each test goes through rows, which builds a one-commit repository with git,
 * posts the comment JSON bodies to the server, and writes a hosting-providers.yml entry pointing
 * at it. rows then opens the repository's log window and reads back the rows the Changes pane's
 * right side places under lines. rows leaves base and side in fields, so a test can keep acting on
 * the same window afterwards. stop disposes the display and kills the server process after each
 * test, and every test is skipped when DISPLAY is unset.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.jgit.util.FS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Line comments on the stand-in stubs/hosting_server.py show in the log window's Changes pane: a
 * picked file of the commented commit has each comment (author and text) on a row under its line,
 * the rows its filter (the window's EventBus) placed at the lines of the commit's file.
 */
class LineCommentPreviewTest {
    /**
     * JUnit gives each test a fresh directory; it holds the application's settings from
     * TestApplication.create and the repo directory that rows creates.
     */
    @TempDir
    Path dir;

    private Display display;
    /**
     * Null until rows starts the server, so stop destroys it only when a test got that far.
     */
    private Process server;
    /** The stand-in's address and the Changes pane's right side, as the last {@link #rows} left them. */
    private String base;
    private StyledText side;

    @BeforeEach
    void start() {
        // A failed assumption marks the test skipped rather than failed; Display.getDefault then
        // creates the display on this thread, the thread every later widget call and
        // readAndDispatch runs on.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void stop() {
        // display stays null when the assumption skipped the test, so the null check covers a stop
        // after a skip.
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Runs git in repo with a fixed user name and e-mail given as -c options, so commits need no
     * global identity. Returns stdout and stderr together, trimmed; the exit code is not checked,
     * so a failing command shows up only as unexpected output.
     */
    private String git(Path repo, String... args) throws Exception {
        // Five slots hold git and the four -c arguments, then the caller's args follow; git(repo,
        // "rev-parse", "HEAD") builds a 7-element command.
        final String[] command = new String[args.length + 5];
        System.arraycopy(new String[]{"git", "-c", "user.name=Tester", "-c", "user.email=tester@example.com"}, 0, command, 0, 5);
        System.arraycopy(args, 0, command, 5, args.length);
        final Process process = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot stall on a full pipe;
        // the bytes are decoded with the platform charset.
        final String output = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return output;
    }

    /**
     * Pumps the SWT event loop until the condition holds or 10 seconds pass, sleeping 20 ms
     * whenever no event was pending. The final assert re-checks the condition, so a timeout fails
     * the test instead of returning quietly.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /**
     * The comment rows the Changes pane shows for a.txt of the commit, picked in the Files tab, once the comments
     * (bodies) were posted to the stand-in's comments path (HEAD: the commit) of the remote's repository, read with
     * the account; "line author at date text" each, the line the row is under.
     */
    private String rows(String origin, String account, String comments, String... bodies) throws Exception {
        final int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed so the server can bind
        // that same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // inheritIO sends the server's output to the test's own console.
        server = new ProcessBuilder("python3", "stubs/hosting_server.py", String.valueOf(port)).inheritIO().start();
        final String base = "http://localhost:" + port;
        // Kept in the field so addsAGitHubCommentOnTheCaretLine can query the server after rows
        // returns.
        this.base = base;
        // Polls up to 100 times, 50 ms apart (about 5 seconds), until a connection succeeds; if
        // none does, the loop just ends and later steps fail instead.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                break;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        final NorteRexApp app = TestApplication.create(dir, display);
        final Path repo = Files.createDirectories(dir.resolve("repo"));
        git(repo, "init", "-q", "-b", "main");
        Files.writeString(repo.resolve("a.txt"), "one\ntwo\n");
        git(repo, "add", "a.txt");
        git(repo, "commit", "-q", "-m", "first");
        // BASE in the origin URL becomes the server address, so the Bitbucket Server remote points
        // at the local server; the GitHub URL has no BASE and stays as given.
        git(repo, "remote", "add", "origin", origin.replace("BASE", base));
        // The full commit id fills HEAD in the comments path and builds the RowRef that
        // lineComments is asked about.
        final String head = git(repo, "rev-parse", "HEAD");
        // Each body is posted in order before the window is opened; the responses are not checked.
        for (String comment : bodies) {
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + comments.replace("HEAD", head)))
                    .header("Authorization", "Bearer stand-in-token").POST(HttpRequest.BodyPublishers.ofString(comment)).build(), HttpResponse.BodyHandlers.ofString());
        }
        Files.createDirectories(app.getApplication().getSettingsDir());
        // The account text is appended under "providers:" with BASE replaced, and written before
        // the window is opened.
        Files.writeString(app.getApplication().getSettingsDir().resolve("hosting-providers.yml"), "providers:\n" + account.replace("BASE", base));
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        // The repository has one commit, so the graph is ready once its table has exactly one row.
        waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 1);

        final RepoRoot root = RepoRoot.ofPath(repo, FS.DETECTED);
        final EventBus preview = log.commentsController.eventBus;
        // Waits until the EventBus reports one line comment per posted body for a.txt at HEAD. In
        // gitHubLineCommentsArePlacedAtTheirLines that count is 2, although only one of the two
        // comments gets a row.
        waitFor(() -> preview.lineComments(row(root, "a.txt", head)).size() == bodies.length);
        // A file with no comments yields an empty list, not null.
        assertEquals(List.of(), preview.lineComments(row(root, "b.txt", head)));
        log.graphPane.getControl().setSelection(true, log.graphPane.getTable().getRows());
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        final Table files = (Table) log.changesController.selection.getFileTable().getControl();
        final StyledText side = log.changesController.getViewModel().getRightPanel().getControl();
        this.side = side;
        // Picks a.txt as a click does; the providers' reads refresh the selection and keep the pick.
        waitFor(() -> files.getItemCount() == 1 && files.getItem(0).getText(0).equals("a.txt"));
        // setSelection alone fires no event, so Selection is sent by hand to make the pane load
        // a.txt.
        files.setSelection(0);
        files.notifyListeners(SWT.Selection, new Event());
        // Ready once exactly one file is picked, the right side shows the file without its final
        // newline ("one\ntwo"), and at least one row control sits inside it.
        waitFor(() -> files.getSelectionCount() == 1 && side.getText().equals("one\ntwo") && side.getChildren().length > 0);
        final StringBuilder rows = new StringBuilder();
        // Each child of the StyledText is a comment row. Its y maps to a zero-based line index,
        // hence the +1, and newlines in its tooltip become spaces, giving "2 <author> at <date>
        // Typo here".
        for (Control row : side.getChildren()) {
            rows.append(side.getLineIndex(row.getBounds().y) + 1).append(' ').append(row.getToolTipText().replace('\n', ' ')).append('\n');
        }
        return rows.toString();
    }

    /**
     * Builds the RowRef key that EventBus.lineComments is queried with: one file of one commit,
     * where the revision lambda parses the hex id each time it is called.
     */
    private static RowRef row(GitEnvironment root, String path, String commit) {
        return new RowRef() {
            public GitEnvironment getRepository() {
                return root;
            }

            public RepoPath getPath() {
                return RepoPath.of(path);
            }

            public RowRevision getRevision() {
                return () -> CommitIdConverter.parse(commit);
            }
        };
    }

    /** Job: a comment on line 2 of a.txt shows under line 2; one GitHub places only in the diff is placed through a git session (none matches: line 0, no row). */
    @Test
    void gitHubLineCommentsArePlacedAtTheirLines() throws Exception {
        final String rows = rows("https://github.com/norterex/demo.git", "  - name: github\n    protocol: http\n    params: url=BASE/github;token=stand-in-token;user=stand-in\n",
                "/github/repos/norterex/demo/commits/HEAD/comments",
                "{\"body\": \"Typo here\", \"path\": \"a.txt\", \"line\": 2}", "{\"body\": \"Old note\", \"path\": \"a.txt\", \"position\": 7}");
        assertTrue(rows.matches("2 stand-in at .* Typo here\n"), rows);
    }

    /** Bitbucket Server's anchor (path, line) places its comment at its line. */
    @Test
    void bitbucketServerAnchorIsPlacedAtItsLine() throws Exception {
        assertTrue(rows("BASE/bitbucket-server/scm/norterex/demo.git", "  - name: work\n    type: bitbucket-server\n    protocol: http\n"
                        + "    params: url=BASE/bitbucket-server;token=stand-in-token;user=stand-in\n", "/bitbucket-server/rest/api/1.0/projects/norterex/repos/demo/commits/HEAD/comments",
                "{\"text\": \"Typo here\", \"anchor\": {\"path\": \"a.txt\", \"line\": 2}}").matches("2 stand-in at .* Typo here\n"));
    }

    /** Job: Add GitHub Comment of the right side's menu, the caret on line 2, posts the answered text on line 2 of a.txt; its row shows under line 2. */
    @Test
    void addsAGitHubCommentOnTheCaretLine() throws Exception {
        rows("https://github.com/norterex/demo.git", "  - name: github\n    protocol: http\n    params: url=BASE/github;token=stand-in-token;user=stand-in\n",
                "/github/repos/norterex/demo/commits/HEAD/comments", "{\"body\": \"First\", \"path\": \"a.txt\", \"line\": 1}");
        // getOffsetAtLine is zero-based, so index 1 puts the caret at the start of the second
        // line, where the new comment must land.
        side.setCaretOffset(side.getOffsetAtLine(1));
        // Sending Show lets the menu's listeners set each item's enabled state before it is read.
        side.getMenu().notifyListeners(SWT.Show, new Event());
        MenuItem add = null;
        // Keeps the last item labelled "Add GitHub Comment"; add stays null if there is none,
        // which the assert then catches.
        for (MenuItem item : side.getMenu().getItems()) {
            add = item.getText().equals("Add GitHub Comment") ? item : add;
        }
        assertTrue(add != null && add.isEnabled());
        // answers the dialog once it shows, looking again until then
        display.timerExec(500, new Runnable() {
            @Override
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (dialog.getText().equals("Add Comment") && dialog.isVisible()) {
                        // The first Text anywhere in the dialog takes the comment, then the Add
                        // button is fired as a click would fire it.
                        find(dialog, Text.class, null).setText("On two");
                        find(dialog, Button.class, "Add").notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        add.notifyListeners(SWT.Selection, new Event());
        // A final object whose contents the lambda fills, since a lambda cannot assign a local
        // variable.
        final JSONObject posted = new JSONObject();
        waitFor(() -> {
            try {
                // Fetches all of the repository's comments from the server and keeps the one whose
                // body is "On two". Parse or I/O errors fail at once as an AssertionError instead
                // of being retried.
                for (Object comment : (JSONArray) new JSONParser().parse(HostingStandIn.call("GET", base + "/github/repos/norterex/demo/comments", "Bearer", null))) {
                    if ("On two".equals(((JSONObject) comment).get("body"))) {
                        posted.putAll((JSONObject) comment);
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !posted.isEmpty();
        });
        // json-simple parses JSON integers as Long, hence 2L.
        assertEquals(List.of("a.txt", 2L), List.of(posted.get("path"), posted.get("line")), posted.toString());
        waitFor(() -> {
            for (Control row : side.getChildren()) {
                // The first row whose tooltip ends with the new text decides; if it sits on
                // another line the check returns false and waitFor keeps polling until it times
                // out.
                if (row.getToolTipText() != null && row.getToolTipText().endsWith("On two")) {
                    return side.getLineIndex(row.getBounds().y) + 1 == 2;
                }
            }
            return false;
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || child instanceof Button button && button.getText().equals(text))) {
                return (T) child;
            }
            final T found = child instanceof Composite composite ? find(composite, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
