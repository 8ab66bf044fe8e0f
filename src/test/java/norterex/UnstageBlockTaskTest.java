/*
 * Runs UnstageBlockTask on a real repository whose a.txt has an extra working-tree line, with a
 * session text of "base\n". It then checks the file on disk and that git status reports nothing.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.CharsetReaderWriterFactory;
import com.miratra.io.FallbackHandler;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The unstage task writes the session's text over the working tree file; the index stays as it
 * was.
 */
class UnstageBlockTaskTest {

    @Test
    void writesSessionTextToWorkingTreeFile(@TempDir Path temp) throws Exception {
        JobTestRepo repo = new JobTestRepo(temp.resolve("repo"));
        // The extra line makes the working tree differ from the repository; the final status check
        // passes only if the index and HEAD already hold "base\n".
        Files.writeString(repo.dir.resolve("a.txt"), "base\nmore\n");
        Labelled file = new Labelled() {
            @Override
            public @NotNull GitEnvironment getRepoItem() {
                return repo.root;
            }

            @Override
            public @NotNull RepoPath getPath() {
                return RepoPath.of("a.txt");
            }
        };
        // No members are overridden, so the handler adds no behaviour of its own.
        FallbackHandler charsetInfo = new FallbackHandler() {
        };
        CharsetReaderWriterFactory document = new CharsetReaderWriterFactory(StandardCharsets.UTF_8, charsetInfo, false, CodingErrorAction.REPLACE);

        new UnstageBlockTask(file, () -> "base\n", document, charsetInfo, repo.clients, new TaskRunner()).run(CommitFilter.NONE);

        assertEquals("base\n", Files.readString(repo.dir.resolve("a.txt")));
        // Empty porcelain output means nothing is staged or modified, so the task did not touch
        // the index.
        assertEquals("", repo.git("status", "--porcelain"));
    }
}
