/*
 * Runs the git jobs that MainMenuActions builds against throwaway repositories with no display,
 * then checks each outcome with plain git commands. Every test makes its own JobTestRepo under the
 * temporary directory. It sets up remotes, worktrees, stashes or branches with git directly,
 * passes the job through run and then reads config, refs, status or the log back. Job failures
 * reach the test as GitException, whose details carry git's message.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the main menu's Remote, worktree, Local and Branch items on a repository with a bare
 * remote, a linked worktree, stashes and two branches.
 */
class MainMenuActionsTest {
    /**
     * Each test gets a fresh directory, which holds its repository, any bare remote and any
     * worktree.
     */
    @TempDir
    Path tmp;

    /**
     * Wraps the job as an operation named "job" rooted at the repository and runs it at once, so a
     * failure is thrown here as GitException.
     */
    private static void run(JobTestRepo repo, GitJob job) throws GitException {
        repo.run(GitJob.operation(repo.root, "job", job), "job");
    }

    /** Remote: add, set-url, rename, prune, remove. */
    @Test
    void remoteMenu() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        final Path bare = tmp.resolve("remote.git");
        // The bare clone serves as the remote that set-url, fetch, push and prune work against.
        repo.git("clone", "-q", "--bare", repo.dir.toString(), bare.toString());

        // other.git never exists; set-url replaces it before anything contacts the remote, and
        // only the config value is checked.
        run(repo, MainMenuActions.addRemote("origin", tmp.resolve("other.git").toString()));
        run(repo, MainMenuActions.setRemoteUrl("origin", bare.toString()));
        assertEquals(bare.toString(), repo.git("config", "remote.origin.url"));
        repo.git("fetch", "-q", "origin");
        // Pushing main as "gone" and fetching creates origin/gone, and deleting it in the bare
        // remote then leaves a stale ref for prune to remove.
        repo.git("push", "-q", "origin", "main:gone");
        repo.git("fetch", "-q", "origin");
        new ProcessBuilder("git", "-C", bare.toString(), "branch", "-D", "gone").start().waitFor();

        run(repo, MainMenuActions.renameRemote("origin", "upstream"));
        assertEquals("upstream", repo.git("remote"));
        run(repo, MainMenuActions.pruneRemote("upstream"));
        final String remoteBranches = repo.git("branch", "-r", "--format=%(refname:short)");
        // Prune must keep upstream/main and drop only the branch that was deleted on the remote.
        assertTrue(remoteBranches.contains("upstream/main") && !remoteBranches.contains("gone"), remoteBranches);
        run(repo, MainMenuActions.removeRemote("upstream"));
        assertEquals("", repo.git("remote"));
    }

    /** Renaming a remote to the name of another fails with git's message; both stay. */
    @Test
    void renameRemoteToAnExistingName() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.git("remote", "add", "origin", "https://localhost/a.git");
        repo.git("remote", "add", "fork", "https://localhost/b.git");

        // A rename onto an existing remote name must fail and must carry git's "already exists"
        // text in its details.
        final GitException failure = assertThrows(GitException.class, () -> run(repo, MainMenuActions.renameRemote("fork", "origin")));
        assertTrue(String.valueOf(failure.getDetails()).contains("already exists"), failure.getDetails());
        // git lists the remotes by name, one per line, and both of them are still there unchanged.
        assertEquals("fork\norigin", repo.git("remote"));
    }

    /** Worktrees: add on a new branch, list, remove, prune a deleted one. */
    @Test
    void worktreeItems() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        final Path first = tmp.resolve("wt1");
        final Path second = tmp.resolve("wt2");
        // Each call adds a worktree at the path on a new branch; the first is then checked to be
        // on "feature".
        run(repo, MainMenuActions.addWorktree(first.toString(), "feature", false));
        run(repo, MainMenuActions.addWorktree(second.toString(), "feature2", false));
        assertEquals("feature", repo.git("-C", first.toString(), "rev-parse", "--abbrev-ref", "HEAD"));
        // The paths are compared with symlinks resolved, the way git reports them. The main
        // worktree does not appear in the list, as the empty result at the end also shows.
        assertEquals(List.of(first.toRealPath().toString(), second.toRealPath().toString()), MainMenuActions.listWorktrees(repo.root));

        run(repo, MainMenuActions.removeWorktree(first.toString()));
        assertTrue(Files.notExists(first));
        // Deleting wt2 by hand leaves only git's record of it, which pruneWorktrees has to clear.
        new ProcessBuilder("rm", "-rf", second.toString()).start().waitFor();
        run(repo, MainMenuActions.pruneWorktrees());
        assertEquals(List.of(), MainMenuActions.listWorktrees(repo.root));
    }

    /** Local: amend message and author, undo, stashes, file flags, patch. */
    @Test
    void localMenu() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.commitFile("b.txt", "b\n");
        // The first amend changes only the message; the second keeps that message with --no-edit
        // and sets only the author, giving "second B".
        run(repo, MainMenuActions.amend(List.of("--only", "-m", "second")));
        run(repo, MainMenuActions.amend(List.of("--only", "--no-edit", "--author=B <b@localhost>")));
        assertEquals("second B", repo.git("log", "-1", "--format=%s %an"));
        // A soft undo of one commit keeps b.txt in the index, so status shows it as staged and
        // added.
        run(repo, MainMenuActions.undoLastCommit("soft", 1));
        assertEquals("A  b.txt", repo.git("status", "--short"));

        repo.git("stash", "-q");
        // %gs prints the stash's reflog subject, which after the rename is the new message alone.
        run(repo, MainMenuActions.renameStash("stash@{0}", "renamed"));
        assertEquals("renamed", repo.git("stash", "list", "--format=%gs"));
        run(repo, MainMenuActions.dropStash("stash@{0}"));
        assertEquals("", repo.git("stash", "list"));

        // In ls-files -v, "h" marks assume-unchanged and "S" marks skip-worktree. The false flag
        // is switched on and then off again, because leaving it set would show the skip-worktree
        // file as a lowercase "s".
        run(repo, MainMenuActions.toggleFlag("a.txt", false));
        assertEquals("h a.txt", repo.git("ls-files", "-v", "a.txt"));
        run(repo, MainMenuActions.toggleFlag("a.txt", false));
        run(repo, MainMenuActions.toggleFlag("a.txt", true));
        assertEquals("S a.txt", repo.git("ls-files", "-v", "a.txt"));

        final Path patch = tmp.resolve("a.patch");
        // After the undo, HEAD is the first commit, which added a.txt with "base", so its patch
        // contains "+base".
        run(repo, MainMenuActions.createPatch("HEAD", patch));
        assertTrue(Files.readString(patch).contains("+base"));
    }

    /** Branch: reset a branch, rebase onto, to HEAD, autosquash. */
    @Test
    void branchMenu() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.git("branch", "other");
        repo.commitFile("b.txt", "b\n");
        // Moves "other" to the current HEAD without checking it out.
        run(repo, MainMenuActions.resetBranch("other", "HEAD"));
        assertEquals(repo.git("rev-parse", "HEAD"), repo.git("rev-parse", "other"));

        repo.git("checkout", "-q", "-b", "topic", "HEAD~1");
        repo.commitFile("c.txt", "c\n");
        repo.git("checkout", "-q", "main");
        run(repo, MainMenuActions.rebase("topic", "main", null));
        // After the rebase, topic's single commit sits directly on main. The log and the status
        // are passed as the failure message.
        assertEquals(repo.git("rev-parse", "main"), repo.git("rev-parse", "topic~1"), repo.git("log", "--all", "--graph", "--oneline") + repo.git("status"));

        repo.commitFile("d.txt", "d\n");
        // The fixup's subject is "fixup! " followed by d's exact subject, which is what autosquash
        // matches on.
        repo.git("commit", "-q", "--allow-empty", "-m", "fixup! d.txt: d");
        run(repo, MainMenuActions.rebaseInteractive("HEAD~3", true));
        // HEAD~3 spans c, d and the fixup; autosquash folds the fixup into d, so the two newest
        // subjects are d, then c.
        assertEquals("d.txt: d\nc.txt: c", repo.git("log", "-2", "--format=%s"));
    }
}
