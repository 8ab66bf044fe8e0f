package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key bindings of one view, kept in its own section of accelerators.yml by action id.
 */
public final class AcceleratorGroup implements AcceleratorSet {
    private final String name;
    private final ConfigNode section;

    private AcceleratorGroup(@NotNull String name, @NotNull ConfigNode section) {
        this.name = name;
        this.section = section;
    }

    /**
     * The group of the view name, stored under sectionKey of the file's root.
     */
    @NotNull
    public static AcceleratorGroup create(@NotNull String sectionKey, @NotNull String name, @NotNull ConfigNode root) {
        return new AcceleratorGroup(name, root.section(sectionKey));
    }

    @Nullable
    @Override
    public Accelerator get(@NotNull ActionKey key) {
        return Accelerator.load(key.getId(), section);
    }

    @Override
    public String toString() {
        return name;
    }
}
