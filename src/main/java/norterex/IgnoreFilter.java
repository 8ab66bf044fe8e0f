package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the branches pane hides ignored refs; the choice is kept in the preferences.
 */
public class IgnoreFilter {
    private static final String KEY = "log.branches.hideIgnored";

    private final boolean defaultValue;
    @NotNull
    private final PreferenceStore store;

    public IgnoreFilter(boolean defaultValue, @NotNull PreferenceStore store) {
        this.defaultValue = defaultValue;
        this.store = store;
    }
}
