package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored preferences that views read their options from and write them back to.
 */
public interface ViewContext2 {
    @NotNull
    PreferenceStore getPrefs();

    /** The view's settings, by part, in the same preferences. */
    @NotNull
    default ViewConfig getConfig() {
        return () -> part -> PrefixedPreferences.of(getPrefs(), part + ".");
    }
}
