package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Stash Save with nothing to stash: the job answers with its message (shown in a native box, so
 * not from the window here) and the repository stays as it was.
 */
class StashNothingTest {
    @Test
    void stashingACleanWorkingTreeGivesTheMessageAndChangesNothing(@TempDir Path tmp) throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        final String head = repo.git("rev-parse", "HEAD");
        final OperationResult result = repo.run(new StashSaveHandler(null, new StashStore(repo.clients), null, new HandlerTestContext(repo), null, null, null, null)
                .createJob(repo.root, "nothing", false, true), "Stash");

        assertNotNull(result, "the message of a stash with nothing to stash");
        assertEquals("", repo.git("stash", "list"));
        assertEquals("", repo.git("status", "--porcelain"));
        assertEquals(head, repo.git("rev-parse", "HEAD"));
    }
}
