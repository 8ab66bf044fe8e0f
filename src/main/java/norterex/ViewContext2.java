package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored preferences that views read their options from and write them back to; the window
 * layout preferences are kept in them too.
 */
public interface ViewContext2 extends Workbench {
    @NotNull
    PreferenceStore getPrefs();

    /** The view's settings, by part, in the same preferences. */
    @NotNull
    default ViewConfig getConfig() {
        return () -> part -> PrefixedPreferences.of(getPrefs(), part + ".");
    }

    /** The window layout preferences panes are placed with: these preferences. */
    @NotNull
    default Workbench getWorkbench() {
        return this;
    }

    /** The view's settings as a tree: getRoot().getNode(part) holds the part's preferences. */
    @NotNull
    default ViewConfig getStorage() {
        return getConfig();
    }
}
