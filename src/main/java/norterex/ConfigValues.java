package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes typed values of a config section. A set is stored as a YAML list and read
 * back into the kind of set given as default.
 */
public final class ConfigValues {
    private ConfigValues() {
    }

    /**
     * The stored value, or def when there is none.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static Object get(@NotNull String name, @Nullable Object def, @NotNull ConfigNode config) {
        Object value = config.get(name);
        if (value == null) {
            return def;
        }
        if (def instanceof Set && value instanceof Collection) {
            Set<Object> set = (Set<Object>) def;
            set.clear();
            set.addAll((Collection<Object>) value);
            return set;
        }
        return value;
    }

    public static void put(@NotNull String name, @Nullable Object value, @NotNull ConfigNode config) {
        if (value instanceof Set) {
            List<Object> list = new ArrayList<>(new LinkedHashSet<>((Set<?>) value));
            config.put(name, list);
        } else {
            config.put(name, value);
        }
    }
}
