package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The file filter settings, kept in the "filterConfiguration" section of ui-config.yml.
 */
public final class FilterConfiguration {
    @NotNull
    private final ConfigNode config;

    public FilterConfiguration(@NotNull ConfigNode config) {
        this.config = config;
    }
}
