package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The per-repository settings of a repository model, keyed by repository id.
 */
public interface SettingsRegistry {
    /** The known settings keys. */
    @NotNull
    Set getKeys();

    /** The settings of the repository with this id; one id, one Settings. */
    @NotNull
    Settings getSettings(@NotNull Path repositoryId);
}
