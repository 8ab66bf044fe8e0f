package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration files of a repository model.
 */
public interface ConfigFiles {
    @NotNull
    ConfigFile getConfigFile();
}
