package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's stored preferences by key (view options, column and sash settings); a getter gives
 * def for a key that was never stored.
 */
public interface PreferenceStore {
    boolean getBoolean(@NotNull String key, boolean def);

    int getInt(@NotNull String key, int def);

    @Nullable String getString(@NotNull String key, @Nullable String def);

    void putBoolean(@NotNull String key, boolean value);

    void putString(@NotNull String key, @Nullable String value);

    void put(@NotNull String key, int value);

    default void setBoolean(@NotNull String key, boolean value) {
        putBoolean(key, value);
    }
}
