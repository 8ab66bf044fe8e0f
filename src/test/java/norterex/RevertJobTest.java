/*
 * Each test starts from a JobTestRepo with b.txt committed on top and records that commit's id. It
 * then runs a RevertJob for that one commit through the repo's runner, and reads the log and
 * status to see whether the revert was committed.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reverts a commit through {@link RevertJob} on a repository made with git, with and without
 * committing the revert.
 */
class RevertJobTest {
    @TempDir
    Path tmp;

    private JobTestRepo repo;
    private CommitId added;

    @BeforeEach
    void setUp() throws Exception {
        repo = new JobTestRepo(tmp.resolve("repo"));
        repo.commitFile("b.txt", "two\n");
        // rev-parse prints the 40-hex id of HEAD. ObjectId.fromString parses it, and the converter
        // turns it into the CommitId the job takes.
        added = CommitIdConverter.fromObjectId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
    }

    private void revert(boolean commit) throws Exception {
        // Settings over an empty in-memory map, so the job finds no stored options.
        final Settings settings = new Settings(new ConfigNode(new HashMap<>(), "settings", () -> {
        }));
        // The client environment is closed by try-with-resources once the job has run.
        try (ClientEnvironment env = repo.clients.createClientEnvironment(repo.root)) {
            repo.run(new RevertJob(repo.root, List.of(added), commit, new RepoContext(env), settings, null), "Revert");
        }
    }

    @Test
    void revertAndCommit() throws Exception {
        revert(true);
        // %s lists subjects newest first: the revert commit, then b.txt's commit, then the base
        // commit of JobTestRepo.
        assertEquals("Revert \"b.txt: two\"\nb.txt: two\na.txt: base", repo.git("log", "--format=%s"));
        assertFalse(Files.exists(repo.dir.resolve("b.txt")));
    }

    @Test
    void revertWithoutCommitLeavesTheChangeStaged() throws Exception {
        revert(false);
        assertEquals("b.txt: two", repo.git("log", "-1", "--format=%s"));
        // "D" in the index column with a blank worktree column means the deletion is staged but
        // not committed.
        assertEquals("D  b.txt", repo.git("status", "--porcelain"));
    }
}
