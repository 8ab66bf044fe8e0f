/*
 * Keeps a repository path and one index stage, and opens a stream of that stage's content through
 * the repository files each time one is asked for.
 */
package norterex;

import java.io.InputStream;

import com.miratra.common.io.ContentFactory;
import org.jetbrains.annotations.NotNull;

/**
 * The content of a file as one stage of the index holds it.
 */
public final class IndexContentSource implements ContentFactory {
    private final RepositoryFiles files;
    private final RepoPath path;
    private final DirCacheSelector stage;

    public IndexContentSource(@NotNull RepositoryFiles files, @NotNull RepoPath path, @NotNull DirCacheSelector stage) {
        this.files = files;
        this.path = path;
        this.stage = stage;
    }

    @NotNull
    public DirCacheSelector getStage() {
        return stage;
    }

    @Override
    @NotNull
    public InputStream createStream() {
        // Nothing is opened until this call; the constructor only stores the files, path and
        // stage.
        return files.openIndexStream(path, stage);
    }
}
