package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads the lines of a file at a commit through the repository's {@link RepoContext}.
 */
class FileLineReaderTest {
    @TempDir
    Path tmp;

    @Test
    void readsTheFileAsOfTheCommitAndFailsForAMissingPath() throws Exception {
        JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.commitFile("a.txt", "\uFEFFone\ntwo\r\nthree\n");
        CommitId first = CommitIdConverter.toCommitId(repo.git("rev-parse", "HEAD"));
        repo.commitFile("a.txt", "changed\n");
        try (ClientEnvironment env = repo.clients.createClientEnvironment(repo.root)) {
            RepoContext context = new RepoContext(env);
            Pair2 lines = FileLineReader.read(new CommitPath(first, RepoPath.parse("a.txt")), context, new FileLineReader(false));
            assertEquals(3, ((PathIndex) lines.first()).size());
            // the byte order mark tells UTF-8
            assertEquals(StandardCharsets.UTF_8, lines.second());

            CommitPath missing = new CommitPath(first, RepoPath.parse("b.txt"));
            assertNull(FileLineReader.tryRead(missing, context, new FileLineReader(false)));
            assertThrows(IOException.class, () -> FileLineReader.read(missing, context, new FileLineReader(false)));
        }
    }
}
