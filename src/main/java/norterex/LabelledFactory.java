package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the {@link Labelled} of a working-tree file from its file-system path and its path in the
 * repository; the repository root is the file's path with the repository path taken off.
 */
public final class LabelledFactory {
    private LabelledFactory() {
    }

    @NotNull
    public static Labelled create(@NotNull Path file, @NotNull RepoPath repoPath) {
        Path root = file.toAbsolutePath();
        for (int i = repoPath.isRoot() ? 0 : repoPath.getPath().split("/").length; i > 0; i--) {
            root = root.getParent();
        }
        final ClientRequest environment = new ClientRequest(root);
        return new Labelled() {
            @NotNull
            @Override
            public GitEnvironment getRepoItem() {
                return environment;
            }

            @NotNull
            @Override
            public RepoPath getPath() {
                return repoPath;
            }

            @Override
            public String toString() {
                return file.toString();
            }
        };
    }
}
