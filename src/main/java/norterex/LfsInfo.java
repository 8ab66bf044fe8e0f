package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git LFS settings of a repository: the {@code lfs} section of {@code .lfsconfig} in the work tree,
 * overridden by the repository config.
 */
public final class LfsInfo {
    @Nullable private final String url;

    private LfsInfo(@Nullable String url) {
        this.url = url;
    }

    /**
     * Throws GitException when {@code .lfsconfig} exists but cannot be read.
     */
    @NotNull
    public static LfsInfo load(@NotNull RepoConfig repo, @NotNull RepositoryValidator validator) {
        String url = null;
        if (repo.hasWorkTree()) {
            File file = repo.getWorkTreeDir().resolve(".lfsconfig").toFile();
            if (file.isFile()) {
                FileBasedConfig lfsConfig = new FileBasedConfig(file, validator.getFs());
                try {
                    lfsConfig.load();
                } catch (IOException | ConfigInvalidException e) {
                    throw new GitException(e.getMessage(), e);
                }
                url = lfsConfig.getString("lfs", null, "url");
            }
        }
        Config config = repo.getConfig();
        String own = config.getString("lfs", null, "url");
        return new LfsInfo(own != null ? own : url);
    }
}
