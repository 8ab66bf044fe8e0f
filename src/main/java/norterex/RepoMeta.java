package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Size and modification time of the repository's index file when the root was built; null when
 * there is no index file.
 */
public final class RepoMeta {
    private final long size;
    private final long lastModified;

    private RepoMeta(long size, long lastModified) {
        this.size = size;
        this.lastModified = lastModified;
    }

    @Nullable
    public static RepoMeta read(@NotNull RepoConfig repo) {
        Path index = repo.getGitDir().resolve("index");
        try {
            return new RepoMeta(Files.size(index), Files.getLastModifiedTime(index).toMillis());
        } catch (IOException e) {
            return null;
        }
    }
}
