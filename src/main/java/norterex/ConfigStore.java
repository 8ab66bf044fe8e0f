package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The program's stored configuration; views read their settings section from it.
 */
public interface ConfigStore {

    @NotNull
    ConfigNode getSettings();
}
