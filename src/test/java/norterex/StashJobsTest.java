/*
 * Runs SaveStashFilesOperation and SetCommitMessageOperation through repo.run and checks the stash
 * list, the status and the MERGE_MSG file with git. Each test gets a fresh repository from setUp,
 * and its root is built with the file system of the repository's executor.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the stash-files and set-commit-message jobs through the {@link JobRunner} on a repository
 * made with git, and checks the outcome with git.
 */
class StashJobsTest {
    @TempDir
    Path tmp;

    private JobTestRepo repo;
    private RepoRoot root;

    @BeforeEach
    void setUp() throws Exception {
        repo = new JobTestRepo(tmp.resolve("repo"));
        root = RepoRoot.ofPath(repo.dir, repo.executor.getFileSystem());
    }

    @Test
    void stashSelectedFilesThenStashAndReapply() throws Exception {
        repo.commitFile("b.txt", "base\n");
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        Files.writeString(repo.dir.resolve("b.txt"), "changed\n");

        // The first stash takes only a.txt, with a message, so b.txt's change must stay in the
        // working tree.
        repo.run(new SaveStashFilesOperation(List.of(new RepoPathItem(root, RepoPath.of("a.txt"))), false, false, "only a"), "Stash");
        assertTrue(repo.git("stash", "list").endsWith(": only a"), repo.git("stash", "list"));
        assertEquals("M b.txt", repo.git("status", "--porcelain"), "only a.txt is stashed");

        // This call passes true as the third argument and no message. The asserts show a second
        // stash entry while b.txt's change is back in the working tree.
        repo.run(new SaveStashFilesOperation(List.of(new RepoPathItem(root, RepoPath.of("b.txt"))), false, true, null), "Stash");
        assertEquals(2, repo.git("stash", "list").lines().count());
        assertEquals("M b.txt", repo.git("status", "--porcelain"), "the new stash was applied again");
    }

    @Test
    void setCommitMessagePrefillsTheNextCommit() throws Exception {
        repo.run(new SetCommitMessageOperation(root, "Subject", "\n\nBody"), "Message");
        // rev-parse --git-path prints where MERGE_MSG lives relative to the repository directory,
        // so the test does not hard-code the git directory's layout.
        final Path mergeMsg = repo.dir.resolve(repo.git("rev-parse", "--git-path", "MERGE_MSG"));
        // The body is passed with leading blank lines, yet the file holds exactly one blank line
        // between subject and body; trim only drops whitespace at the ends.
        assertEquals("Subject\n\nBody", Files.readString(mergeMsg).trim());
    }
}
