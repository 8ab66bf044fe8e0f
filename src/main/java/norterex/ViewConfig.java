package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of a view, kept in its preferences.
 */
interface ViewConfig
{
    @NotNull
    PreferenceSections getStore();

    /** The sections of all parts: the store. */
    @NotNull
    default PreferenceSections getRoot() {
        return getStore();
    }
}
