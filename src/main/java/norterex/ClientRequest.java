package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names the work-tree root of a repository that an operation is about.
 */
public final class ClientRequest implements GitEnvironment {
    private final Path root;

    public ClientRequest(@NotNull Path root) {
        this.root = root;
    }

    @NotNull
    public Path getRoot() {
        return root;
    }

    @NotNull
    public Path resolve(@NotNull RepoPath path) {
        return RepoPath.resolve(root, path);
    }

    @Override
    @NotNull
    public Path getPath() {
        return root;
    }

    @Override
    @NotNull
    public Path resolvePath(@NotNull RepoPath path) {
        return resolve(path);
    }

    /** The repository path of a file under the root. */
    @Override
    @NotNull
    public RepoPath toRef(@NotNull Path path) {
        return RepoPath.of(root.relativize(path).toString().replace(java.io.File.separatorChar, '/'));
    }

    /** Null-safe equality: both null, or equal. */
    public static boolean areEqual(@Nullable Object first, @Nullable Object second) {
        return Objects.equals(first, second);
    }

    public static boolean isSame(@Nullable Object first, @Nullable Object second) {
        return areEqual(first, second);
    }

    /** Whether both name the same repository: two environments of the same directory, else equal. */
    public static boolean matches(@Nullable Object first, @Nullable Object second) {
        return first instanceof GitEnvironment one && second instanceof GitEnvironment other ? one.getPath().equals(other.getPath()) : areEqual(first, second);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClientRequest other && root.equals(other.root);
    }

    @Override
    public int hashCode() {
        return root.hashCode();
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
