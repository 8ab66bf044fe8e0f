package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.CharsetReaderWriterFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiffPreviewLoaderTest {
    @TempDir
    Path tmp;

    /** Index against working tree of b.txt, in a repository with core.autocrlf=input. */
    private DiffPreviewLoader loader(String workingText) throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.git("config", "core.autocrlf", "input");
        repo.commitFile("b.txt", "one\ntwo\n");
        final Path file = repo.dir.resolve("b.txt");
        Files.writeString(file, workingText);
        final RepoPath path = RepoPath.of("b.txt");
        final ContentSource source = new ContentSource() {
            @Override
            public GitEnvironment getRepository() {
                return repo.root;
            }

            @Override
            public RepoPath getRevision() {
                return path;
            }

            @Override
            public ContentStreams createStreams(RepositoryFiles files) {
                return new ContentStreams(new IndexContentSource(files, path, DirCacheSelector.MERGED), () -> Files.newInputStream(file), false, true, false, true);
            }
        };
        return new DiffPreviewLoader(source, repo.clients,
                (location, autoDetect) -> new CharsetReaderWriterFactory(StandardCharsets.UTF_8, null, autoDetect, CodingErrorAction.REPLACE), null);
    }

    @Test
    void describesLineEndingsGitWouldNotWrite() throws Exception {
        final DiffPreviewLoader loader = loader("one\r\ntwo\r\nthree\r\n");

        final DiffResult result = loader.createLines(false, CommitFilter.DEFAULT);

        final StringBuilder title = new StringBuilder("b.txt");
        loader.appendDescription(title);
        assertEquals("b.txt (EOL: CRLF - expected LF)", title.toString());
        assertEquals(BlockMode.BLOCKS, result.getRightBlocks());
        assertNull(result.getMessage());
        assertEquals(1, result.getModel().getEdits().size());
    }

    @Test
    void mixedLineEndingsAreNotEditable() throws Exception {
        final DiffResult result = loader("one\r\ntwo\n").createLines(false, CommitFilter.DEFAULT);

        assertEquals("Not editable because of mixed line-endings.", result.getMessage());
        assertEquals(BlockMode.NONE, result.getRightBlocks());
    }
}
