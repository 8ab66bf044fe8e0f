package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names one action of a window (a menu item, toolbar button or shortcut). Keys are compared by
 * identity; each id is taken by one key only, so toolbars stored as id lists can be read back.
 */
public final class ActionKey {
    private static final Map<String, ActionKey> BY_ID = new ConcurrentHashMap<>();

    private final String id;

    public ActionKey(@NotNull String id) {
        this.id = id;
        if (BY_ID.putIfAbsent(id, this) != null) {
            throw new IllegalArgumentException("duplicate action id " + id);
        }
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Nullable
    public static ActionKey byId(@NotNull String id) {
        return BY_ID.get(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
