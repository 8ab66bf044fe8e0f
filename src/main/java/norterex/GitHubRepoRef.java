package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A repository on a GitHub server, named by its owner and name ("owner/repo").
 */
final class GitHubRepoRef implements HostingRepository, RepoSupport {
    private final @NotNull String owner;
    private final @NotNull String name;

    GitHubRepoRef(@NotNull String owner, @NotNull String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    /** The path of the repository on the server, "owner/repo". */
    public @NotNull RepoPath getBasePath() {
        return RepoPath.of(owner + "/" + name);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof GitHubRepoRef other && owner.equals(other.owner) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, name);
    }

    @Override
    public String toString() {
        return owner + "/" + name;
    }
}
