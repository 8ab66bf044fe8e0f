package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where Mercurial keeps a repository: its .hg directory.
 */
public final class HgRepositories {
    public static final RepoPath DOT_HG = RepoPath.of(".hg");

    private HgRepositories() {
    }

    /**
     * Whether the directory is the root of a Mercurial repository.
     */
    public static boolean isRepository(@NotNull Path directory) {
        return Files.isDirectory(RepoPath.resolve(directory, DOT_HG));
    }
}
