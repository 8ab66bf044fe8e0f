package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Where a hosting comment sits: a file and a 1-based line (0 for the file as a whole).
 */
final class CommentLocation {
    private final @NotNull RepoPath path;
    private final int line;

    CommentLocation(@NotNull RepoPath path, int line) {
        this.path = path;
        this.line = line;
    }

    public @NotNull RepoPath getPath() {
        return path;
    }

    public int getLine() {
        return line;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CommentLocation other && path.equals(other.path) && line == other.line;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, line);
    }
}
