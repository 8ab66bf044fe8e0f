package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The selected entries of the change list (files or changes mode).
 */
public final class ChangeListState {
    public static final ChangeListState EMPTY = new ChangeListState(Collections.emptyList());

    @NotNull
    private final List items;

    public ChangeListState(@NotNull List items) {
        this.items = Collections.unmodifiableList(items);
    }

    @NotNull
    public List getItems() {
        return items;
    }
}
