/*
 * Supplies a key set and the Settings belonging to a given environment.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface SettingsProvider {
    @NotNull
    Set getKeys();

    @NotNull
    Settings getSettings(@NotNull GitEnvironment context);
}
