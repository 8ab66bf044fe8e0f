package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The file filter settings of the log window, kept in their own settings node.
 */
public final class FileFilterConfig {
    private final ConfigNode settings;

    public FileFilterConfig(@NotNull ConfigNode settings) {
        this.settings = settings;
    }
}
