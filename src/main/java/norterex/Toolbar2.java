package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A toolbar model: action keys and separators in order. A configurable toolbar keeps its items as
 * a list of action ids in a config section; separators are stored as "-" (narrow) and "|" (wide).
 */
public final class Toolbar2 {
    private static final String SEPARATOR = "-";
    private static final String WIDE_SEPARATOR = "|";

    /** ActionKey, or one of the two separator strings. */
    private final List<Object> items = new ArrayList<>();
    private final String id;
    private final String name;

    public Toolbar2() {
        this(null, null);
    }

    private Toolbar2(@Nullable String id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A toolbar stored under id in config. Filled from the stored ids; filled by defaults when
     * nothing is stored yet.
     */
    @NotNull
    public static Toolbar2 create(@NotNull String id, @NotNull String name, @NotNull ConfigNode config, @NotNull Consumer<Toolbar2> defaults) {
        Toolbar2 toolbar = new Toolbar2(id, name);
        List<String> stored = config.getStringList(id);
        if (stored == null) {
            defaults.accept(toolbar);
        } else {
            for (String item : stored) {
                if (SEPARATOR.equals(item) || WIDE_SEPARATOR.equals(item)) {
                    toolbar.items.add(item);
                } else {
                    ActionKey key = ActionKey.byId(item);
                    if (key != null) {
                        toolbar.items.add(key);
                    }
                }
            }
        }
        return toolbar;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void addAction(@NotNull ActionKey key) {
        items.add(key);
    }

    public void addSeparator(boolean wide) {
        items.add(wide ? WIDE_SEPARATOR : SEPARATOR);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Adds the items to a view's toolbar content, each key as the context's action; a key with no
     * action in the context is left out.
     */
    public void install(@NotNull ContentBuilder.Items builder, @NotNull ActionContext context) {
        for (Object item : items) {
            if (item instanceof ActionKey) {
                LoggingInit action = context.getAction((ActionKey) item);
                if (action != null) {
                    builder.add(action);
                }
            } else {
                builder.add(WIDE_SEPARATOR.equals(item));
            }
        }
    }

    /**
     * The items as they are stored: the action ids and the separator strings.
     */
    @NotNull
    public List<String> getItemIds() {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(item instanceof ActionKey ? ((ActionKey) item).getId() : (String) item);
        }
        return ids;
    }

    /**
     * The action keys, with null for each separator.
     */
    @NotNull
    public List<ActionKey> getItems() {
        List<ActionKey> keys = new ArrayList<>();
        for (Object item : items) {
            keys.add(item instanceof ActionKey ? (ActionKey) item : null);
        }
        return Collections.unmodifiableList(keys);
    }
}
