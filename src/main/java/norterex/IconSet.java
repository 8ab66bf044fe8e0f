package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The icons a graph renderer can paint row labels with, by name.
 */
public final class IconSet {
    private final Map<String, IconHandle> icons = new HashMap<>();

    @Nullable
    public IconHandle get(@NotNull String name) {
        return icons.get(name);
    }

    public void put(@NotNull String name, @NotNull IconHandle icon) {
        icons.put(name, icon);
    }
}
