package norterex;

import com.miratra.norterex.NorteRexApp;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a path given at start or through the command server to the repository that contains
 * it: the nearest directory at or above the path with a .git (Git) or .hg (Mercurial) entry.
 */
public final class RepositoryPathResolver {

    /**
     * The repository containing the path, added to the repository list (under the folder, null
     * for the top level) unless it is known already; null when the path is in no repository.
     */
    @Nullable
    public Repository2 resolve(@NotNull Path path, @NotNull NorteRexApp app, @Nullable RepositoryFolder parent) {
        for (Path dir = path.toAbsolutePath().normalize(); dir != null; dir = dir.getParent()) {
            if (Files.exists(dir.resolve(".git"))) {
                return app.getSession().getRepoLister().addRepository(dir, true, parent);
            }
            if (Files.isDirectory(dir.resolve(".hg"))) {
                return app.getSession().getRepoLister().addRepository(dir, false, parent);
            }
        }
        return null;
    }
}
