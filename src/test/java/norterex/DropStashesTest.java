package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The job behind the stash list's Drop Stash (DropStashesOperation): the selected stashes go, the
 * others stay.
 */
class DropStashesTest {
    @TempDir
    Path dir;

    @Test
    void dropsTheSelectedStashesOnly() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "b\n");
        for (String message : List.of("one", "two", "three")) {
            Files.writeString(repo.dir.resolve("b.txt"), message + "\n");
            repo.git("stash", "push", "-m", message);
        }
        final List<Graft> stashes = new StashStore(repo.clients).getStashes(repo.root);
        repo.run(new DropStashesOperation(repo.root, List.of(stashes.get(0).getCommitId(), stashes.get(2).getCommitId())), "Drop Stash");
        assertEquals("two", repo.git("stash", "list", "--format=%gs").replaceAll(".*: ", ""));
    }
}
