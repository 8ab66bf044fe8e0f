/*
 * Runs one menu per test from the main window MenuWindowDriver builds, covering the Branch, Local,
 * Remote, Repository, Tools, File and View items and the toolbar's Push, Pull and Log. Before each
 * run, answer or answerAll supplies the replies for the dialog the item opens. run or press then
 * starts the item, and waitFor polls git, or the window's views, until the job's effect appears.
 * Later steps in a test build on the repository state left by earlier ones, so the order of jobs
 * within a test matters. Every test skips without a display, and every test except the
 * external-editor one ends with settle.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.miratra.norterex.OpenRequest;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The registry's handlers run from the main window's menus and toolbar as the program builds
 * them, one test a menu, each item through its dialog; git reads the result (under a display;
 * skipped without one).
 */
class MenuJobsWindowTest {
    /**
     * Each test gets its own folder for repositories, remotes and the window's settings.
     */
    @TempDir
    Path dir;

    private Display display;

    /**
     * When no DISPLAY is set, the assumption skips the test instead of failing it.
     */
    @BeforeEach
    void createDisplay() {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    /**
     * Disposing the display here means each test starts with a fresh Display from getDefault.
     */
    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Branch: add branch, merge, add tag, cherry-pick, rebase, delete, squash, rename, check out
     * (of a branch switches to it, of a tag detaches) and the submodule's synchronize.
     */
    @Test
    void branchMenuItemsRunTheirJobs() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        // The answers go in before run, the order every job in this file keeps. "topic" is the
        // reply to the New Branch dialog.
        window.answer("New Branch", "topic");
        window.run("Branch", BranchTexts.addBranchTitle());
        window.waitFor(() -> repo.git("branch", "--show-current").equals("topic"), "topic checked out");

        // The new commit on topic gives the merge something to fast-forward. Returning to main
        // before the refresh makes main the branch being merged into.
        repo.commitFile("b.txt", "b\n");
        repo.git("checkout", "-q", "main");
        window.refresh();
        window.answer("Merge", "topic", MergeHandler.FAST_FORWARD);
        window.run("Branch", MergeTexts.title());
        // A fast-forward leaves main on topic's commit, so the two rev-parse results are equal.
        window.waitFor(() -> repo.git("rev-parse", "main").equals(repo.git("rev-parse", "topic")), "topic merged fast-forward");

        window.answer("Add Tag", "v1");
        window.run("Branch", BranchTexts.addTagTitle());
        window.waitFor(() -> repo.git("tag").equals("v1"), "tag v1");

        repo.git("checkout", "-q", "-b", "other");
        repo.commitFile("c.txt", "c\n");
        repo.git("checkout", "-q", "main");
        window.refresh();
        window.answer("Cherry-Pick", "other");
        window.run("Branch", CherryPickTexts.title());
        window.waitFor(() -> repo.git("log", "-1", "--format=%s").equals("c.txt: c"), "c.txt picked");

        repo.git("checkout", "-q", "topic");
        window.refresh();
        window.answer("Rebase", "main");
        window.run("Branch", "Rebase", RebaseTexts.rebaseTitle());
        // Topic holds nothing beyond main except what main already has, so after the rebase both
        // branches point at the same commit.
        window.waitFor(() -> repo.git("rev-parse", "topic").equals(repo.git("rev-parse", "main")), "topic rebased onto main");

        // The other branch was only cherry-picked, so its own commit is unmerged, and the delete
        // needs the option that deletes anyway.
        window.answer("Delete Branch", "other", "Delete even if it is not merged");
        window.run("Branch", BranchTexts.deleteTitle());
        window.waitFor(() -> repo.git("branch", "--list", "other").isEmpty(), "other deleted");

        window.answer("Squash", "joined");
        window.run("Branch", "Squash Commits");
        window.waitFor(() -> repo.git("log", "-1", "--format=%s").equals("joined"), "last two commits squashed");
        // Topic is checked out at this point and holds three commits: the initial one, b.txt and
        // the picked c.txt. Squashing the last two leaves 2.
        assertEquals("2", repo.git("rev-list", "--count", "HEAD"));

        // Rename (of the selected branch, not the current one) goes on while the status lists a
        // file (else the selection model sends the user to the branches)
        repo.git("checkout", "-q", "main");
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        // The modified a.txt keeps a file in the status list, which keeps the selection on the
        // branch chosen next, as the comment above explains.
        window.refresh();
        window.frame.getViews().focus("branches");
        final org.eclipse.swt.widgets.List branches = (org.eclipse.swt.widgets.List) window.frame.getViews().getView("branches");
        branches.setSelection(branches.indexOf("topic"));
        branches.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        window.answer("Rename branch", "feature");
        window.run("Branch", BranchTexts.renameTitle());
        window.waitFor(() -> repo.git("branch", "--list", "topic").isEmpty(), "topic renamed");
        // prefilled records the dialog's starting text. "topic" shows the rename acted on the
        // selected branch, while the current one stayed main.
        assertEquals("topic", window.prefilled);
        assertEquals("main", repo.git("branch", "--show-current"));
        window.waitFor(() -> branches.indexOf("feature") >= 0 && branches.indexOf("topic") < 0, "the branches list the new name");
        // The change to a.txt is discarded so the checkouts that follow start from a clean work
        // tree.
        repo.git("checkout", "-q", "--", "a.txt");

        window.answer("Check Out", "feature");
        window.run("Branch", CheckoutTexts.title());
        window.waitFor(() -> repo.git("symbolic-ref", "HEAD").equals("refs/heads/feature"), "switched to feature");

        window.answer("Check Out", "v1");
        window.run("Branch", CheckoutTexts.title());
        // git branch --show-current prints nothing on a detached HEAD.
        window.waitFor(() -> repo.git("branch", "--show-current").isEmpty(), "v1 checked out detached");
        // The ^{commit} suffix peels the tag to its commit, so this compares commit ids.
        assertEquals(repo.git("rev-parse", "v1^{commit}"), repo.git("rev-parse", "HEAD"));

        final Path library = new JobTestRepo(dir.resolve("library")).dir;
        // Recent git refuses local file-path submodules unless protocol.file.allow is set, so it
        // is set for this one command.
        repo.git("-c", "protocol.file.allow=always", "submodule", "-q", "add", library.toString(), "lib");
        // Only .gitmodules gets the new URL. The sync must copy it into the repository's config,
        // which is what the wait reads.
        repo.git("config", "-f", ".gitmodules", "submodule.lib.url", dir.resolve("moved").toString());
        window.refresh();
        window.answer("Sync Submodule", "lib");
        window.run("Branch", "Submodule", "Synchronize");
        window.waitFor(() -> repo.git("config", "submodule.lib.url").equals(dir.resolve("moved").toString()), "lib synchronized");
        window.settle();
    }

    /** Local: mark resolved, ignore, rename and remove the files selected in the files view. */
    @Test
    void markResolvedIgnoreRenameAndRemove() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "b\n");
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("a.txt", "topic\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("a.txt", "main\n");
        // The merge is run directly, so that the conflicting a.txt leaves a merge in progress.
        // Exit code 1 confirms the conflict.
        final ProcessBuilder merge = new ProcessBuilder("git", "merge", "-q", "topic").directory(repo.dir.toFile());
        assertEquals(1, merge.start().waitFor());
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.selectFile("a.txt");
        // The Merge item must be disabled while a merge is unresolved.
        assertFalse(window.item("Branch", MergeTexts.title()).isEnabled(), "no merge while one is in progress");
        window.run("Local", ResolveTexts.title());
        // --diff-filter=U lists unmerged paths, so empty output means a.txt was marked resolved.
        window.waitFor(() -> repo.git("diff", "--name-only", "--diff-filter=U").isEmpty(), "a.txt resolved");

        // Committing the merge clears the in-progress state before the next jobs run.
        repo.git("commit", "-q", "--no-edit");
        Files.writeString(repo.dir.resolve("build.log"), "log\n");
        window.refresh();
        window.selectFile("build.log");
        window.answer(IgnoreTexts.toolbarTitle(), null, "Ignore files with these extensions");
        window.run("Local", IgnoreTexts.title());
        window.waitFor(() -> Files.exists(repo.dir.resolve(".gitignore")) && Files.readString(repo.dir.resolve(".gitignore")).contains("*.log"),
                "*.log ignored");

        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        Files.writeString(repo.dir.resolve("b.txt"), "changed\n");
        window.refresh();
        window.selectFile("a.txt");
        window.answer("Rename", "c.txt");
        window.run("Local", "Rename");
        // git ls-files printing c.txt means the rename reached the index.
        window.waitFor(() -> repo.git("ls-files", "c.txt").equals("c.txt"), "a.txt renamed");

        window.selectFile("b.txt");
        window.answer(RemoveTexts.toolbarTitle(), null, "Keep the local files");
        window.run("Local", RemoveTexts.title());
        window.waitFor(() -> repo.git("ls-files", "b.txt").isEmpty(), "b.txt removed");
        // With "Keep the local files" chosen, b.txt leaves the index but stays on disk.
        assertTrue(Files.exists(repo.dir.resolve("b.txt")));
        window.settle();
    }

    /**
     * Remote and toolbar: push (to a chosen branch while there is no upstream), fetch, pull and
     * push, on a bare remote a second clone pushes to.
     */
    @Test
    void pushToFetchPullAndPush() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final String remote = dir.resolve("remote.git").toString();
        // A bare repository serves as the remote, and origin is left without an upstream for main.
        repo.git("init", "-q", "--bare", remote);
        repo.git("remote", "add", "origin", remote);
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        // without an upstream, Push asks where to push and makes that the upstream
        window.answer("Push To", "origin/main");
        window.press("Push");
        window.waitFor(() -> repo.git("rev-parse", "@{upstream}").equals(repo.git("rev-parse", "HEAD")), "main pushed as upstream");

        final JobTestRepo clone = new JobTestRepo(dir.resolve("clone"));
        // The clone is another JobTestRepo, so it rebases its own history onto the remote's main
        // before it commits. That lets its pushes fast-forward main.
        clone.git("pull", "-q", "--rebase", remote, "main");
        clone.commitFile("b.txt", "b\n");
        clone.git("push", "-q", remote, "HEAD:main");
        window.run("Remote", RemoteTexts.fetchTitle());
        // Fetch must move origin/main to the commit the clone pushed.
        window.waitFor(() -> repo.git("rev-parse", "origin/main").equals(clone.git("rev-parse", "HEAD")), "b.txt fetched");

        clone.commitFile("c.txt", "c\n");
        clone.git("push", "-q", remote, "HEAD:main");
        window.answer("Pull", null);
        window.press("Pull");
        window.waitFor(() -> repo.git("rev-parse", "HEAD").equals(clone.git("rev-parse", "HEAD")), "c.txt pulled");

        repo.commitFile("d.txt", "d\n");
        window.refresh();
        window.run("Remote", PushTexts.pushTitle());
        // ls-remote prints the commit id first, so startsWith compares it with local HEAD.
        window.waitFor(() -> clone.git("ls-remote", remote, "main").startsWith(repo.git("rev-parse", "HEAD")), "d.txt pushed");
        window.settle();
    }

    /**
     * Repository: settings (the identity), clone (of a bare repository) and add or create (an
     * existing one), both then shown in the window.
     */
    @Test
    void settingsCloneAndAddOrCreate() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final Path remote = dir.resolve("remote.git");
        // The bare copy of the repository is what the Clone dialog is given to clone.
        repo.git("clone", "-q", "--bare", repo.dir.toString(), remote.toString());
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.answerAll("Repository Settings", "Tester", "tester@example.com");
        window.run("Repository", "Settings");
        window.waitFor(() -> repo.git("config", "--local", "user.email").equals("tester@example.com"), "identity set");
        assertEquals("Tester", repo.git("config", "--local", "user.name"));

        final Path clone = dir.resolve("clone");
        window.answerAll("Clone", remote.toString(), clone.toString());
        window.run("Repository", CloneTexts.title());
        window.waitFor(() -> window.frame.getRepositories().stream().anyMatch(shown -> shown.getPath().equals(clone)), "clone shown");
        // The clone must start on the same commit as its source.
        assertEquals(repo.git("rev-parse", "HEAD"), repo.git("-C", clone.toString(), "rev-parse", "HEAD"));

        final Path other = new JobTestRepo(dir.resolve("other")).dir;
        // a busy window (the clone's tasks, the branch overview's load) takes no repository: the window manager opens another
        window.settle();
        window.waitFor(() -> !window.frame.isBusy(), "clone's tasks done");
        window.answer(OpenRepositoryTexts.getTitle(), other.toString());
        window.run("Repository", AddRepositoryTexts.title());
        window.waitFor(() -> window.frame.getRepositories().stream().anyMatch(shown -> shown.getPath().equals(other)), "other added");
        window.settle();
    }

    /**
     * The toolbar's Log opens the log window of the repository selected in the window, and Tools >
     * Git Status runs in it, for each in turn.
     */
    @Test
    void logAndToolsFollowTheSelectedRepository() throws Exception {
        final JobTestRepo one = new JobTestRepo(dir.resolve("one"));
        final JobTestRepo two = new JobTestRepo(dir.resolve("two"));
        // The untracked file exists only in two, so the status output names it only when Git
        // Status runs there.
        Files.writeString(two.dir.resolve("only-in-two.txt"), "");
        final MenuWindowDriver window = new MenuWindowDriver(dir, one.dir, display);
        window.app.getWindowManager().openRepository(window.app.getSession().getRepoLister().addRepository(two.dir, true, null), window.frame, false, true);
        final Tree repositories = (Tree) window.frame.getViews().getView("directories");
        window.waitFor(() -> repositories.getItemCount() == 2, "both repositories listed");
        for (JobTestRepo repo : List.of(one, two)) {
            // The tree item whose text is the repository's folder name is selected. The Selection
            // event sent after it tells the window.
            for (TreeItem item : repositories.getItems()) {
                if (item.getText().equals(repo.dir.getFileName().toString())) {
                    repositories.setSelection(item);
                }
            }
            repositories.notifyListeners(SWT.Selection, null);
            window.press("Log");
            // Each log window's title holds the repository path in brackets, which tells the two
            // windows apart.
            window.waitFor(() -> Arrays.stream(display.getShells()).anyMatch(shell -> shell.getText().contains("[" + repo.dir + "]")), "log of " + repo.dir);
        }
        // The loop ends with two selected, so Git Status has to run in two.
        window.run("Tools", "Git Status");
        window.waitFor(() -> window.frame.getOutput().contains("only-in-two.txt"), "status of two");
        window.settle();
    }

    /** File > Open with External Editor reaches an opener set by a path relative to the application directory. */
    @Test
    void externalEditorTakesARelativeOpenerFromTheApplicationDirectory() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        final Path opened = MenuWindowDriver.recordOpened(dir);
        // The opener is given relative to the application directory, set on the next line.
        System.setProperty("norterex.desktop.opener", "./opener.sh");
        System.setProperty("norterex.appDir", dir.toString());
        try {
            final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
            window.selectFile("a.txt");
            window.run("File", ViewTexts.editExternallyTitle());
            window.waitFor(() -> Files.exists(opened), "a.txt opened");
            assertEquals(repo.dir.resolve("a.txt").toString(), Files.readString(opened).trim());
        } finally {
            // The finally block clears both properties, so later tests in the same JVM don't see
            // the test opener.
            System.clearProperty("norterex.desktop.opener");
            System.clearProperty("norterex.appDir");
        }
    }

    /**
     * File > Log of a selected file, and the window manager's log of a file from a commit (as
     * --log FILE --anchor-commit does), open the repository's log window with the commits that
     * changed the file.
     */
    @Test
    void fileLogShowsTheCommitsOfTheFile() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        for (String text : List.of("b1", "a2", "b2", "a3")) {
            // The commits alternate between a.txt and b.txt, so each file's log is a subset of the
            // history.
            repo.commitFile(text.charAt(0) + ".txt", text + "\n");
        }
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        // The item's check state is set before run so the toggle turns unchanged files on. Without
        // that, unchanged a.txt and b.txt would not be listed to select.
        window.item("View", "Show Unchanged Files").setSelection(true);
        window.run("View", "Show Unchanged Files");
        for (String file : List.of("a.txt", "b.txt")) {
            window.selectFile(file);
            window.run("File", "Log");
            // The expected subjects come from git log for the same file, newest first, one per
            // line.
            waitForLog(window, repo.git("log", "--format=%s", "--", file));
        }
        final String b = repo.dir.resolve("b.txt").toString();
        // HEAD~2 is the a2 commit, since HEAD is a3 and HEAD~1 is b2. Of b.txt's commits, only b1
        // is at or before that anchor, so the log lists just "b.txt: b1".
        final OpenRequest anchored = new OpenRequest(OpenTarget.log, b, repo.git("rev-parse", "HEAD~2"));
        // openFileView is called from a new thread, which leaves the test thread free to poll with
        // waitFor.
        new Thread(() -> window.app.getWindowManager().openFileView(b, anchored, ProgressDialog.NONE)).start();
        waitForLog(window, "b.txt: b1");
        window.settle();
    }

    /**
     * The window manager's log of a repository's directory (as --log DIR does) opens its log with
     * no message; of a directory in it, the log of that directory.
     */
    @Test
    void directoryLogShowsItsCommits() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        Files.createDirectories(repo.dir.resolve("sub"));
        repo.commitFile("sub/c.txt", "c\n");
        repo.commitFile("b.txt", "b\n");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);
        for (String path : List.of(repo.dir.toString(), repo.dir.resolve("sub").toString())) {
            // The repository's own directory comes first, then sub. git log -- path gives the
            // subjects each log must match.
            new Thread(() -> window.app.getWindowManager().openFileView(path, new OpenRequest(OpenTarget.log, path, null), ProgressDialog.NONE)).start();
            waitForLog(window, repo.git("log", "--format=%s", "--", path));
        }
        window.settle();
    }

    /** Waits for a log window that lists the commits of those subjects (one a line). */
    private static void waitForLog(MenuWindowDriver window, String subjects) throws Exception {
        // The method matches any open LogView whose loaded rows, with messages trimmed and joined
        // by newlines, equal the subjects. The order is newest first, as git log prints them.
        window.waitFor(() -> window.app.getWindowHost().getContent().getViews().stream().anyMatch(view -> view instanceof LogView log && log.graphPane.getTable() != null
                && String.join("\n", ((List<Commit>) log.graphPane.getTable().getRows()).stream().map(row -> row.getMessage().trim()).toList()).equals(subjects)), "log of " + subjects);
    }

    /**
     * A failed job: the error of a conflicting Merge names git's reason, and the window shows the
     * merge in progress without a refresh.
     */
    @Test
    void failedMergeShowsGitsReasonAndTheMergeInProgress() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("a.txt", "topic\n");
        repo.git("checkout", "-q", "main");
        // Both branches change a.txt from their common start, so merging topic into main
        // conflicts.
        repo.commitFile("a.txt", "main\n");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        window.answer("Merge", "topic");
        // runToMessage returns the text the window shows. It must carry git's own CONFLICT line.
        final String shown = window.runToMessage("Branch", MergeTexts.title());
        assertTrue(shown.contains("CONFLICT (content): Merge conflict in a.txt"), shown);
        // The banner has to reach the MERGING state on its own, with no refresh called.
        window.waitFor(() -> window.frame.getViews().getBanner().state == RepositoryState2.MERGING, "merge in progress shown");
        window.settle();
    }
}
