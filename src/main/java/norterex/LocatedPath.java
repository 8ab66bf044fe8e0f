package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A file located in a repository: the repository's kind, the file and its path relative to the
 * repository root.
 */
public final class LocatedPath {
    private final VcsType type;
    private final Path file;
    private final RepoPath repoPath;

    public LocatedPath(@NotNull VcsType type, @NotNull Path file, @NotNull RepoPath repoPath) {
        this.type = type;
        this.file = file;
        this.repoPath = repoPath;
    }

    @NotNull
    public VcsType getType() {
        return type;
    }

    @NotNull
    public Path getFile() {
        return file;
    }

    @NotNull
    public RepoPath getRepoPath() {
        return repoPath;
    }
}
