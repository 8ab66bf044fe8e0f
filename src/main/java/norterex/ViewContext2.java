package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored preferences that views read their options from and write them back to.
 */
public interface ViewContext2 {
    @NotNull
    PreferenceStore getPrefs();
}
