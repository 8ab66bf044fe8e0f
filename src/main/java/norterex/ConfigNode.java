package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of a YAML document, seen as the value under a key of its parent map: a section (a
 * map of further entries) or a list. Changes go through to the document and tell its owner, which
 * saves it.
 */
public class ConfigNode implements PreferenceStore {
    private final Map<String, Object> parent;
    private final String key;
    private final Runnable onChange;

    ConfigNode(@NotNull Map<String, Object> parent, @NotNull String key, @NotNull Runnable onChange) {
        this.parent = parent;
        this.key = key;
        this.onChange = onChange;
    }

    /**
     * The map of this section, made when missing.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    Map<String, Object> map() {
        Object value = parent.get(key);
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<String, Object>();
            parent.put(key, value);
        }
        return (Map<String, Object>) value;
    }

    /** The date formats set in this section. */
    @NotNull
    public DateFormats getDateFormats() {
        return new DateFormats(this);
    }

    /**
     * The sub-section of that name, or null when there is none.
     */
    @Nullable
    public ConfigNode getSection(@NotNull String name) {
        Object value = parent.get(key);
        if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(name)) {
            return null;
        }
        return new ConfigNode(map(), name, onChange);
    }

    /**
     * The sub-section of that name; it is made in the document once something is written to it.
     */
    @NotNull
    public ConfigNode section(@NotNull String name) {
        return new ConfigNode(map(), name, onChange);
    }

    @NotNull
    public ConfigNode getChild(@NotNull String name) {
        return section(name);
    }

    /**
     * The entries of this list, each made by the factory from its ConfigNode; empty when there is
     * no list.
     */
    @NotNull
    public <T> List<T> getList(@NotNull ObjectFactory factory) {
        List<T> result = new ArrayList<>();
        Object value = parent.get(key);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> holder = new LinkedHashMap<>();
                holder.put("item", list.get(i));
                @SuppressWarnings("unchecked")
                T item = (T) factory.createObject(new ConfigNode(holder, "item", onChange));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Replaces this list by the given items, each written by writer into its own section.
     */
    public <T> void set(@NotNull List<T> items, @NotNull BiConsumer<T, ConfigNode> writer) {
        List<Object> list = new ArrayList<>();
        for (T item : items) {
            Map<String, Object> holder = new LinkedHashMap<>();
            writer.accept(item, new ConfigNode(holder, "item", () -> { }));
            list.add(holder.get("item"));
        }
        parent.put(key, list);
        onChange.run();
    }

    @Nullable
    public List<String> getStringList(@NotNull String name) {
        Object value = parent.get(key) instanceof Map ? map().get(name) : null;
        if (!(value instanceof List)) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (Object item : (List<?>) value) {
            result.add(String.valueOf(item));
        }
        return result;
    }

    @Nullable
    public Object get(@NotNull String name) {
        return parent.get(key) instanceof Map ? map().get(name) : null;
    }

    @Nullable
    public String getString(@NotNull String name) {
        Object value = get(name);
        return value != null ? String.valueOf(value) : null;
    }

    public boolean getBoolean(@NotNull String name, boolean def) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null ? Boolean.parseBoolean(value.toString()) : def;
    }

    /**
     * Sets a value (string, number, boolean, list or map); null removes the entry.
     */
    public void put(@NotNull String name, @Nullable Object value) {
        if (value == null) {
            map().remove(name);
        } else {
            map().put(name, value);
        }
        onChange.run();
    }

    @Nullable
    public String getString(@NotNull String name, @Nullable String def) {
        String value = getString(name);
        return value != null ? value : def;
    }

    public void putString(@NotNull String name, @Nullable String value) {
        put(name, value);
    }

    /** A number entry as an int; def when missing or not a number. */
    @Override
    public int getInt(@NotNull String name, int def) {
        return get(name) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public void putBoolean(@NotNull String name, boolean value) {
        put(name, (Object) value);
    }

    @Override
    public void put(@NotNull String name, int value) {
        put(name, (Object) value);
    }

    public void remove(@NotNull String name) {
        put(name, null);
    }

    public void removeChild(@NotNull String name) {
        put(name, null);
    }

    /**
     * Moves the value stored under oldName to newName, unless newName already has one.
     */
    public void renameKey(@NotNull String oldName, @NotNull String newName) {
        Object value = get(oldName);
        if (value == null) {
            return;
        }
        if (get(newName) == null) {
            map().put(newName, value);
        }
        remove(oldName);
    }

    /**
     * Makes sure the entry exists, with the value true when it was missing.
     */
    public void touch(@NotNull String name) {
        if (!map().containsKey(name)) {
            put(name, Boolean.TRUE);
        }
    }
}
