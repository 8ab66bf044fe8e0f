package norterex;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Something shown to the user that belongs to one repository: a repository, a file in it, a
 * branch. Jobs name their target with it.
 */
public interface Labelled {
    /** The repository root the item belongs to. */
    @NotNull
    GitEnvironment getRepoItem();

    @NotNull
    default GitEnvironment getEnvironment() {
        return getRepoItem();
    }

    /** The item's path relative to the repository root; the root itself for a repository. */
    @NotNull
    default RepoPath getPath() {
        return RepoPath.ROOT;
    }

    /** The ref the item is read at; null for the working tree. */
    @Nullable
    default Object get() {
        return null;
    }

    /** Where the item lies in the working tree of its repository. */
    @NotNull
    default Optional<Path> getLocation() {
        return Optional.of(getEnvironment().resolvePath(getPath()));
    }

    /** The working-tree file of an item, or null for none. */
    @Nullable
    static Path pathOf(@Nullable Labelled item) {
        return item != null ? item.getLocation().orElse(null) : null;
    }

    /** The working-tree file of an item that has one. */
    @NotNull
    static Path toPath(@NotNull Labelled item) {
        return item.getLocation().orElseThrow();
    }

    /** Whether two items name the same path at the same ref of the same repository. */
    static boolean sameAs(@NotNull Labelled a, @NotNull Labelled b) {
        return a.getEnvironment().getPath().equals(b.getEnvironment().getPath()) && a.getPath().equals(b.getPath())
                && Objects.equals(a.get(), b.get());
    }
}
