package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored file filter settings.
 */
public interface UiConfigFilters {

    @NotNull
    FilterConfiguration getFilterConfig();
}
