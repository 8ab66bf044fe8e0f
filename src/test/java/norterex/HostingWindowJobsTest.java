package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The windows the window manager opens, against the stand-in stubs/hosting_server.py: in the log a
 * GitHub pull request's head shows the pull request's ref and the authors' avatars are drawn from the
 * stand-in's avatar server while the Gravatar setting (Edit > Preferences of the main window) is on;
 * the main window's branch list creates a pull request, and a GitLab merge request it creates is listed.
 */
class HostingWindowJobsTest {
    @TempDir
    Path dir;

    private Display display;
    private HostingStandIn server;
    private String url;
    private JobTestRepo repo;
    private NorteRexApp app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        server = new HostingStandIn();
        url = server.base + "/";
        display = Display.getDefault();
        repo = new JobTestRepo(dir.resolve("repo"));
        app = TestApplication.create(dir, display);
    }

    @AfterEach
    void stop() {
        System.clearProperty("norterex.avatar.url");
        System.clearProperty("norterex.jira.url");
        if (display != null && !display.isDisposed()) {
            while (display.readAndDispatch()) {
            }
            display.dispose();
        }
        if (server != null) {
            server.close();
        }
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        return condition.getAsBoolean();
    }

    /** A stand-in that also holds the repositories, in place of the one started. */
    private void standIn(String... repositories) throws Exception {
        server.close();
        server = new HostingStandIn(repositories);
        url = server.base + "/";
    }

    /** Origin on the kind's host (github, gitlab) with the kind's account on the stand-in. */
    private void hosting(String kind) throws Exception {
        repo.git("remote", "add", "origin", "https://" + kind + ".com/norterex/demo.git");
        Files.writeString(Files.createDirectories(app.getApplication().getSettingsDir()).resolve("hosting-providers.yml"),
                "providers:\n  - name: " + kind + "\n    protocol: http\n    params: url=" + url + kind + ";token=stand-in-token\n");
    }

    /** Whether the stand-in's answer at the path names the text; not while it can't be read. */
    private boolean serves(String path, String text) {
        try {
            return HostingStandIn.call("GET", url + path, "token", null).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the pull request of the branch into main on the stand-in, its head at the commit. */
    private void openPull(String title, String branch, String head) throws Exception {
        HostingStandIn.call("POST", url + "github/repos/norterex/demo/pulls", "token", "{\"title\": \"" + title + "\", \"head\": \"" + branch + "\", \"base\": \"main\", \"head_sha\": \"" + head + "\"}");
    }

    private MainFrame openMain() {
        final UrlValidator windows = app.getWindowManager();
        windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        return (MainFrame) app.getWindowHost().getContent().getViews().stream()
                .filter(view -> view instanceof MainFrame frame && frame.getViews() != null && frame.getViews().getSelectedRepository() != null)
                .findFirst().orElseThrow();
    }

    private LogView openLog() throws InterruptedException {
        final UrlValidator windows = app.getWindowManager();
        windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        final LogView log = (LogView) app.getWindowHost().getContent().getViews().stream().filter(LogView.class::isInstance).findFirst().orElseThrow();
        assertTrue(waitFor(() -> log.graphPane.getTable() != null && !log.graphPane.getTable().getRows().isEmpty()));
        showGraph(log.getShell());
        return log;
    }

    private static void showGraph(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof CTabFolder folder) {
                for (CTabItem item : folder.getItems()) {
                    if (item.getText().startsWith("Graph")) {
                        folder.setSelection(item);
                    }
                }
            }
            if (child instanceof Composite composite) {
                showGraph(composite);
            }
        }
    }

    /** Job: a pull request of the repository on GitHub shows its ref on its head commit in the log and in the Branches tab. */
    @Test
    void pullRequestHeadShowsItsRef() throws Exception {
        hosting("github");
        final String head = repo.git("rev-parse", "HEAD");
        openPull("Feature", "feature", head);

        final LogView log = openLog();
        final CommitId commit = CommitIdConverter.parse(head);
        assertTrue(waitFor(() -> log.graphPane.refsOf(commit).stream().anyMatch(ref -> ref.getRefName().getName().equals("refs/pulls/1/head"))));
        final org.eclipse.swt.widgets.Tree branches = branchesTree(log.getShell());
        assertTrue(waitFor(() -> java.util.Arrays.stream(branches.getItems()).anyMatch(group -> group.getText().equals("Pull Requests")
                && group.getItemCount() == 1 && group.getItem(0).getText().equals("refs/pulls/1/head"))));
    }

    /** Job: the log window's toolbar Refresh reads the pull requests again, so one opened meanwhile is listed in the Branches tab. */
    @Test
    void logRefreshListsAPullRequestOpenedMeanwhile() throws Exception {
        hosting("github");
        final String head = repo.git("rev-parse", "HEAD");
        openPull("First", "first", head);
        final LogView log = openLog();
        assertTrue(waitFor(() -> pullRequests(log.getShell()).contains("refs/pulls/1/head")));
        repo.commitFile("b.txt", "b\n");
        openPull("Second", "second", repo.git("rev-parse", "HEAD"));
        LogWorkingTreeStatesTest.clickTool(log.getShell(), "Refresh");
        assertTrue(waitFor(() -> pullRequests(log.getShell()).containsAll(java.util.List.of("refs/pulls/1/head", "refs/pulls/2/head"))));
    }

    /**
     * Job: a right-click on the head of a GitLab merge request that only another branch reaches offers the
     * provider's items as the main window's commit list does, and its Resolve approves the merge request.
     */
    @Test
    void logCommitMenuResolvesTheMergeRequest() throws Exception {
        hosting("gitlab");
        repo.git("checkout", "-q", "-b", "feature");
        repo.commitFile("b.txt", "b\n");
        final String head = repo.git("rev-parse", "HEAD").trim();
        repo.git("checkout", "-q", "main");
        HostingStandIn.call("POST", url + "gitlab/api/v4/projects/norterex%2Fdemo/merge_requests", "token", "{\"title\": \"F\", "
                + "\"source_branch\": \"feature\", \"target_branch\": \"main\", \"sha\": \"" + head + "\"}");
        final LogView log = openLog();
        assertTrue(waitFor(() -> log.graphPane.refsOf(CommitIdConverter.parse(head)).stream().anyMatch(ref -> ref.getRefName().getName().startsWith("refs/pulls/"))));
        final Menu[] shown = {null};
        display.addFilter(SWT.Show, event -> shown[0] = event.widget instanceof Menu menu ? menu : shown[0]);
        final Canvas canvas = log.graphPane.getControl().getCanvas();
        int y = 0;
        while (log.graphPane.getControl().hitTest(5, y) == null
                || !((Commit) log.graphPane.getControl().hitTest(5, y).getFirst()).getCommitId().getHash().equals(head)) {
            assertTrue(y++ < canvas.getClientArea().height, "row not shown");
        }
        final org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
        final org.eclipse.swt.graphics.Point point = canvas.toDisplay(5, y);
        click.x = point.x;
        click.y = point.y;
        canvas.notifyListeners(SWT.MenuDetect, click);
        assertTrue(waitFor(() -> shown[0] != null));
        final java.util.List<String> items = java.util.Arrays.stream(shown[0].getItems()).map(MenuItem::getText).toList();
        assertTrue(items.containsAll(java.util.List.of("Add GitLab Comment", "Open on GitLab", "Resolve")), items.toString());
        item(shown[0], "Resolve").notifyListeners(SWT.Selection, null);
        assertTrue(waitFor(() -> serves("gitlab/api/v4/projects/norterex%2Fdemo/merge_requests/1/approvals", "stand-in")));
    }

    /** Job: the menu of a pull request row of the Branches tab offers the pull request's items, and Open on GitHub opens its page. */
    @Test
    void pullRequestRowMenuActs() throws Exception {
        hosting("github");
        openPull("Feature", "feature", repo.git("rev-parse", "HEAD").trim());
        final LogView log = openLog();
        assertTrue(waitFor(() -> pullRequests(log.getShell()).contains("refs/pulls/1/head")));
        final org.eclipse.swt.widgets.Tree branches = branchesTree(log.getShell());
        branches.setSelection(java.util.Arrays.stream(branches.getItems()).filter(group -> group.getText().equals("Pull Requests")).findFirst().orElseThrow().getItem(0));
        final Menu menu = branches.getMenu();
        item(menu, "Show Pull Request #1");
        final java.util.List<String> items = java.util.Arrays.stream(menu.getItems()).map(MenuItem::getText).toList();
        assertTrue(items.containsAll(java.util.List.of("Show Changes on GitHub", "Open on GitHub")), items.toString());
        final Path opened = MenuWindowDriver.recordOpened(dir);
        try {
            item(menu, "Open on GitHub").notifyListeners(SWT.Selection, null);
            assertTrue(waitFor(() -> Files.exists(opened)));
            assertTrue(Files.readString(opened).trim().endsWith("/norterex/demo/pull/1"), Files.readString(opened));
        } finally {
            System.clearProperty("norterex.desktop.opener");
        }
    }

    /** The pull requests the window's Branches tab lists. */
    private static java.util.List<String> pullRequests(Composite window) {
        final org.eclipse.swt.widgets.Tree branches = branchesTree(window);
        return branches == null ? java.util.List.of() : java.util.Arrays.stream(branches.getItems()).filter(group -> group.getText().equals("Pull Requests"))
                .flatMap(group -> java.util.Arrays.stream(group.getItems())).map(org.eclipse.swt.widgets.TreeItem::getText).toList();
    }

    private static org.eclipse.swt.widgets.Tree branchesTree(Composite parent) {
        for (Control child : parent.getChildren()) {
            final org.eclipse.swt.widgets.Tree tree = child instanceof org.eclipse.swt.widgets.Tree found && found.getItemCount() > 0
                    && found.getItem(0).getText().equals("Branches") ? found : child instanceof Composite composite ? branchesTree(composite) : null;
            if (tree != null) {
                return tree;
            }
        }
        return null;
    }

    /** Job: the log draws no avatar until Use gravatar is switched on in the preferences; then the author's is loaded. */
    @Test
    void avatarsFollowTheGravatarSetting() throws Exception {
        System.setProperty("norterex.avatar.url", url + "avatar/");
        final Path avatars = app.getApplication().getSettingsDir().resolve("avatars");
        final LogView log = openLog();
        final Canvas canvas = log.graphPane.getControl().getCanvas();
        canvas.redraw();
        canvas.update();
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertFalse(Files.isDirectory(avatars));

        final MainFrame frame = (MainFrame) app.getWindowManager().openOptionsWindow(WindowMode.main, true, false);
        final boolean[] closed = {false};
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                if (shell.getText().equals("Preferences") && shell.isVisible()) {
                    final Button gravatar = find(shell, "Use gravatar");
                    gravatar.setSelection(true);
                    gravatar.notifyListeners(SWT.Selection, null);
                    find(shell, "OK").notifyListeners(SWT.Selection, null);
                    closed[0] = true;
                }
            }
        });
        final Menu edit = item(frame.getShell().getMenuBar(), "Edit").getMenu();
        item(edit, "Preferences").notifyListeners(SWT.Selection, null);
        assertTrue(waitFor(() -> closed[0]));

        canvas.redraw();
        canvas.update();
        assertTrue(waitFor(() -> {
            try (var files = Files.list(avatars)) {
                return files.findAny().isPresent();
            } catch (IOException e) {
                return false;
            }
        }));
    }

    /** Job: Create GitHub Pull Request of the branch list's menu posts the branch's pull request into its upstream. */
    @Test
    void branchMenuCreatesThePullRequest() throws Exception {
        remotesAroundOrigin("github");
        createFromBranchMenu("GitHub");
        assertTrue(waitFor(() -> serves("github/repos/norterex/demo/pulls", "\"ref\": \"feature\"")));
    }

    /** Job: Create Bitbucket Server Pull Request goes to the repository of the upstream's remote, not to the first one. */
    @Test
    void bitbucketPullRequestGoesToTheUpstreamsRepository() throws Exception {
        standIn("norterex/one");
        repo.git("remote", "add", "a", url + "bitbucket-server/scm/norterex/one.git");
        repo.git("remote", "add", "origin", url + "bitbucket-server/scm/norterex/demo.git");
        Files.writeString(Files.createDirectories(app.getApplication().getSettingsDir()).resolve("hosting-providers.yml"),
                "providers:\n  - name: work\n    type: bitbucket-server\n    protocol: http\n    params: url=" + url + "bitbucket-server;token=stand-in-token\n");
        createFromBranchMenu("Bitbucket Server");
        assertTrue(waitFor(() -> serves("bitbucket-server/rest/api/1.0/projects/norterex/repos/demo/pull-requests", "feature")));
    }

    /** Job: a merge request made by Create GitLab Pull Request is listed below the branches after View > Refresh. */
    @Test
    void createdMergeRequestIsListed() throws Exception {
        remotesAroundOrigin("gitlab");
        final MainFrame frame = createFromBranchMenu("GitLab");
        assertTrue(waitFor(() -> serves("gitlab/api/v4/projects/norterex%2Fdemo/merge_requests", "feature")));
        item(item(frame.getShell().getMenuBar(), "View").getMenu(), "Refresh").notifyListeners(SWT.Selection, null);
        assertTrue(waitFor(() -> listed(frame.getViews().getView("branches").getParent(), "GitLab #1 feature (feature)")));
    }

    /** The kind's hosting with origin (norterex/demo) after two remotes of norterex/one and before one of norterex/three. */
    private void remotesAroundOrigin(String kind) throws Exception {
        standIn("norterex/one", "norterex/three");
        hosting(kind);
        repo.git("remote", "remove", "origin");
        for (String[] remote : new String[][]{{"a", "one"}, {"b", "one"}, {"origin", "demo"}, {"z", "three"}}) {
            repo.git("remote", "add", remote[0], "https://" + kind + ".com/norterex/" + remote[1] + ".git");
        }
    }

    /** Chooses Create KIND Pull Request of the branch list's menu on a branch feature tracking origin/main; the main window. */
    private MainFrame createFromBranchMenu(String kind) throws Exception {
        repo.git("update-ref", "refs/remotes/origin/main", "HEAD");
        repo.git("branch", "feature");
        repo.git("config", "branch.feature.remote", "origin");
        repo.git("config", "branch.feature.merge", "refs/heads/main");
        final MainFrame frame = openMain();
        final org.eclipse.swt.widgets.List branches = (org.eclipse.swt.widgets.List) frame.getViews().getView("branches");
        assertTrue(waitFor(() -> branches.indexOf("feature") >= 0));
        branches.setSelection(branches.indexOf("feature"));
        branches.notifyListeners(SWT.Selection, null);
        while (display.readAndDispatch()) {
        }
        final MenuItem create = item(branches.getMenu(), "Create " + kind + " Pull Request");
        assertTrue(create.getEnabled());
        create.notifyListeners(SWT.Selection, null);
        return frame;
    }

    /** Job: View > Refresh reads the providers' pull requests again, so one opened meanwhile on the server is listed below the branches. */
    @Test
    void refreshListsAPullRequestOpenedMeanwhile() throws Exception {
        hosting("github");
        final String head = repo.git("rev-parse", "HEAD");
        openPull("First", "first", head);
        final MainFrame frame = openMain();
        final Composite parent = frame.getViews().getView("branches").getParent();
        assertTrue(waitFor(() -> listed(parent, "GitHub #1 First (first)")));
        openPull("Second", "second", head);
        item(item(frame.getShell().getMenuBar(), "View").getMenu(), "Refresh").notifyListeners(SWT.Selection, null);
        assertTrue(waitFor(() -> listed(parent, "GitHub #2 Second (second)")));
    }

    /** Job: with GitLab's server down, View > Refresh reads the merge requests in vain, and the error dialog says why. */
    @Test
    void unreachableServerSaysWhy() throws Exception {
        hosting("gitlab");
        HostingStandIn.call("POST", url + "gitlab/api/v4/projects/norterex%2Fdemo/merge_requests", "token", "{\"title\": \"F\", "
                + "\"source_branch\": \"f\", \"target_branch\": \"main\", \"sha\": \"" + repo.git("rev-parse", "HEAD").trim() + "\"}");
        final MainFrame frame = openMain();
        assertTrue(waitFor(() -> listed(frame.getViews().getView("branches").getParent(), "GitLab #1 F (f)")));
        server.close();
        assertTrue(waitFor(() -> !server.reachable()));
        final String shown = MenuWindowDriver.toMessage(display, () -> {
            item(item(frame.getShell().getMenuBar(), "View").getMenu(), "Refresh").notifyListeners(SWT.Selection, null);
            return null;
        });
        assertTrue(shown.contains("GitLab could not be reached: the connection was refused"), shown);
    }

    private static boolean listed(Composite parent, String entry) {
        return java.util.Arrays.stream(parent.getChildren())
                .anyMatch(child -> child instanceof org.eclipse.swt.widgets.List list && java.util.Arrays.asList(list.getItems()).contains(entry));
    }

    /**
     * The commit message's menu lists the panel's history; Select from JIRA joins it only while the
     * licence covers the feature, so without one not even for a repository naming its JIRA issue.
     */
    @Test
    void selectFromJiraWaitsForALicence() throws Exception {
        System.setProperty("norterex.jira.url", url + "jira");
        repo.git("config", "jira.issue", "NR-1");
        final Menu menu = openMain().getViews().getView("message").getMenu();
        item(menu, "<no entry>");
        assertFalse(java.util.Arrays.stream(menu.getItems()).anyMatch(item -> item.getText().contains("JIRA")));
    }

    private static MenuItem item(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            final Button button = child instanceof Button found && found.getText().startsWith(text) ? found
                    : child instanceof Composite composite ? find(composite, text) : null;
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
