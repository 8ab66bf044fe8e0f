package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The items selected in a view (stashes of the stash list, items picked by a filter), in their
 * order; fixed once made.
 */
final class Selection {
    @NotNull
    private final Set items;

    private Selection(@NotNull Set items) {
        this.items = items;
    }

    @NotNull
    static Selection of(@NotNull Collection items) {
        return new Selection(Collections.unmodifiableSet(new LinkedHashSet(items)));
    }

    @NotNull
    Set getItems() {
        return items;
    }

    boolean hasSelection() {
        return !items.isEmpty();
    }
}
