package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;

/**
 * The repository's own config file ({@code .git/config}), read fresh from disk without the user
 * and system levels.
 */
public final class RepoConfigData {
    @NotNull private final FileBasedConfig config;

    private RepoConfigData(@NotNull FileBasedConfig config) {
        this.config = config;
    }

    /** The value of the key, null when it is not set. */
    @org.jetbrains.annotations.Nullable
    public String getString(@NotNull String section, @org.jetbrains.annotations.Nullable String subsection, @NotNull String name) {
        return config.getString(section, subsection, name);
    }

    @NotNull
    public static RepoConfigData read(@NotNull Repository repository) throws IOException, ConfigInvalidException {
        FileBasedConfig config = new FileBasedConfig(new File(repository.getDirectory(), "config"), repository.getFS());
        config.load();
        return new RepoConfigData(config);
    }
}
