/*
 * Works the Pull Requests menu of a real main window on repository a, whose origin is a bare clone
 * holding main and topic. Dialogs are answered through MenuWindowDriver before each menu command
 * runs. Each step is then awaited by polling git on a or on the remote: the review ref appears
 * after Configure, a path with "topic" after Create Pull Request, and equal trees after Sync. A
 * second clone b then syncs without any window. The pull request read back from it must name topic
 * -> main and carry the entered text.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's Pull Requests menu on the review database kept in the repository: Configure
 * puts it on a bare remote, Create Pull Request stores one, Sync pushes it, and a second clone's
 * Sync reads it (under a display; skipped without one).
 */
class PullRequestMenuWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    @Test
    void createdPullRequestReachesSecondClone() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("a"));
        final Path bare = dir.resolve("remote.git");
        repo.git("clone", "-q", "--bare", repo.dir.toString(), bare.toString());
        repo.git("remote", "add", "origin", bare.toString());
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("b.txt", "b\n");
        // Both branches go to the remote so that the pull request's source and target exist there.
        repo.git("push", "-q", "origin", "main", "topic");
        final MenuWindowDriver window = new MenuWindowDriver(dir, repo.dir, display);

        // Answers are queued before the command runs, because the command asks for them once
        // started.
        window.answer("Configure Pull Requests", null, "origin");
        window.run("Pull Requests", "Configure");
        window.waitFor(() -> !git(bare, "for-each-ref", "refs/meta/norterex/reviews").isEmpty(), "database on the remote");

        window.answerAll("Create Pull Request", "Add feature", "main");
        window.run("Pull Requests", "Create Pull Request");
        window.waitFor(() -> git(repo.dir, "ls-tree", "-r", "--name-only", "refs/meta/norterex/reviews").contains("topic"), "pull request stored");

        window.run("Pull Requests", "Sync");
        // Compares the tree of the review ref on both sides, so the wait ends once the remote
        // holds the same content as a.
        window.waitFor(() -> git(bare, "rev-parse", "refs/meta/norterex/reviews^{tree}")
                .equals(git(repo.dir, "rev-parse", "refs/meta/norterex/reviews^{tree}")), "pull request pushed");
        // Lets the window finish any outstanding work before the second clone is made.
        window.settle();

        final Path clone = dir.resolve("b");
        repo.git("clone", "-q", bare.toString(), clone.toString());
        final ReviewDatabase database = new ReviewDatabase(new RepoProviderAdapter(new RepositoryHandleFactory(clone).createHandle(clone)));
        // Sync is called directly on b's database, with no window, to read what a pushed.
        PullRequestMenuActions.sync(database, List.of("origin"));
        final java.util.Collection<ReviewEntry> entries = database.collectLocalEntries(null, null, null, null, null);
        // Only the first pull request returned is checked; the repository has just one.
        final PullRequest pullRequest = PullRequests.create(entries, null, Set.of(), database.getRepoProvider().getLocalRepo())
                .getPullRequests(true).iterator().next();
        assertEquals("topic -> main", pullRequest.getSourceBranch().getShortName() + " -> " + pullRequest.getTargetBranch().getShortName());
        // The expected text combines the update's ref name with the first entry's content, "Add
        // feature" as answered above.
        assertEquals("A: Add feature", pullRequest.getUpdate().getRef().getName() + ": " + entries.iterator().next().getContent().getText());
    }

    /**
     * Runs git -C dir with stderr merged into stdout and returns the trimmed output. The output is
     * read fully before waitFor, so a large output cannot fill the pipe and stall the process. A
     * non-zero exit fails the test with the output as the message.
     */
    private static String git(Path dir, String... args) throws Exception {
        final List<String> command = new java.util.ArrayList<>(List.of("git", "-C", dir.toString()));
        command.addAll(List.of(args));
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor(), out);
        return out;
    }
}
