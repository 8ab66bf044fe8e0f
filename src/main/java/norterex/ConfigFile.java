package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An ordered list of keys of a settings file, e.g. the toolbar actions of ui-config.yml; it
 * changes the list it was made from.
 */
public final class ConfigFile {
    private final List<Object> keys;

    public ConfigFile(@NotNull List<Object> keys) {
        this.keys = keys;
    }

    public int indexOf(@NotNull Object key) {
        return keys.indexOf(String.valueOf(key));
    }

    public void insert(int index, @NotNull Object key) {
        keys.add(index, String.valueOf(key));
    }
}
