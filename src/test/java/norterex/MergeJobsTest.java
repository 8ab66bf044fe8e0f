/*
 * Tests merge jobs against a real git repository that is made afresh for each test in a temporary
 * directory. setUp leaves `main` checked out, with branch `topic` one commit ahead of it adding
 * `b.txt`. Each test runs an operation or controller through the repository's job runner, then
 * checks the outcome with plain git commands. The stub context hands that same runner to the
 * controller.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The merge of the {@link MergeController}'s three choices (fast-forward, merge commit, squash)
 * through its {@link MergeOperation}, the guard that stops a merge in a merging repository, and
 * stopping the tracking of a branch.
 */
class MergeJobsTest {
    @TempDir
    Path tmp;

    private JobTestRepo repo;
    private RepoRoot root;

    @BeforeEach
    void setUp() throws Exception {
        repo = new JobTestRepo(tmp.resolve("repo"));
        root = RepoRoot.ofPath(repo.dir, repo.executor.getFileSystem());
        // `topic` branches from `main` before its commit, so `main` stays an ancestor of `topic`
        // and a fast-forward is possible.
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("b.txt", "topic\n");
        repo.git("checkout", "-q", "main");
    }

    @Test
    void fastForwardOnlyMovesHead() throws Exception {
        repo.run(new MergeOperation(root, RefName.of("refs/heads/topic"), true, false, null), "Merge");
        // After a fast-forward, HEAD names the same commit as `topic`, with no new commit made.
        assertEquals(repo.git("rev-parse", "topic"), repo.git("rev-parse", "HEAD"));
    }

    @Test
    void theChoiceAfterTheMergeCommitSquashes() throws Exception {
        final MergeController controller = new MergeController(repo.clients, context(), new NotesStore(), context());
        final String topic = repo.git("rev-parse", "topic");
        controller.startChosenMerge(1, 1, RefName.of("refs/heads/topic"), root, null);
        assertEquals(topic, repo.git("rev-parse", "HEAD^2"), "the default choice makes a merge commit");

        // Drops the merge commit, so `main` is back at its first parent and `topic` is unmerged
        // again for the second choice.
        repo.git("reset", "-q", "--hard", "HEAD~1");
        controller.startChosenMerge(2, 1, RefName.of("refs/heads/topic"), root, null);
        // A squash stages the `topic` change without committing it, so status shows `b.txt` as
        // added in the index.
        assertEquals("A  b.txt", repo.git("status", "--porcelain"), "the choice after it squashes");
    }

    /** A window's context that runs the jobs on the test's runner, on this thread. */
    private ActionContext context() {
        final UiContext ui = new UiContext() {
        };
        return new ActionContext() {
            @Override
            public TreeModel getTreeModel() {
                // Fails loudly if a merge job reaches a part of the window this stub does not
                // supply.
                throw new UnsupportedOperationException();
            }

            @Override
            public UiContext getUiContext() {
                return ui;
            }

            @Override
            public CommandContext createCommandContext(boolean interactive) {
                return new CommandContext(interactive, ui);
            }

            @Override
            public RepositoryViewState getViewState() {
                throw new UnsupportedOperationException();
            }

            @Override
            public LoggingInit getAction(ActionKey key) {
                return null;
            }

            @Override
            public ServiceLocator getServiceLocator() {
                throw new UnsupportedOperationException();
            }

            @Override
            public JobRunner getJobRunner() {
                return repo.runner;
            }
        };
    }

    @Test
    void guardBlocksWhileMergingAndStopTrackingUnsetsTheUpstream() throws Exception {
        assertNull(OperationGuard.findBlocker(root, true, true));
        // An upstream is set first, so the stop job has one to remove.
        repo.git("branch", "--set-upstream-to=topic", "main");
        repo.run(TrackingHelper.stopJob(root, "main"), "Stop Tracking");
        assertNull(TrackingHelper.upstreamOf(root, "main"));

        // Committing `b.txt` with other content on `main` makes the merge with `topic` conflict.
        repo.commitFile("b.txt", "main\n");
        // The merge is expected to fail on the conflict, so its exit status is not checked; it
        // leaves the repository mid-merge.
        new ProcessBuilder("git", "merge", "topic").directory(repo.dir.toFile()).start().waitFor();
        assertNotNull(OperationGuard.findBlocker(root, false, true), "conflicting files");
        assertNotNull(OperationGuard.findBlocker(root, true, false), "a merge in progress");
    }
}
