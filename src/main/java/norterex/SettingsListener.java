package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told which settings keys changed.
 */
@FunctionalInterface
public interface SettingsListener {

    void settingsChanged(@NotNull Set<String> keys);
}
