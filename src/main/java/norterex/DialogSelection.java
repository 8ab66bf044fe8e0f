package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The entries selected in the commit list of a {@link CommitDialog}.
 */
public final class DialogSelection {
    private final List<Annotatable> items;

    DialogSelection(@NotNull List<Annotatable> items) {
        this.items = items;
    }

    @NotNull
    public List<Annotatable> getItems() {
        return items;
    }
}
