package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of option classes with a fixed set of named constants (MergeKind, ParentOrder); the
 * constants are compared by identity and show as their name.
 */
public abstract class NamedOption {
    @NotNull
    private final String name;

    protected NamedOption(@NotNull String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
