package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The "journal" group of the settings; it keeps its settings node.
 */
public final class JournalSettings {
    @NotNull
    private final ConfigNode settings;

    public JournalSettings(@NotNull ConfigNode s) {
        this.settings = s;
    }
}
