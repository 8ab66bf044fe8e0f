package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A label with a link target, e.g. a pull request label at a commit.
 */
public final class LinkAction {
    private final @NotNull String label;
    private final @NotNull String target;

    public LinkAction(@NotNull String label, @NotNull String target) {
        this.label = label;
        this.target = target;
    }

    public @NotNull String getLabel() {
        return label;
    }

    public @NotNull String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return label;
    }
}
