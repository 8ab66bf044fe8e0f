package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a graph table shows of its rows at one time: the identities of the selected rows (a
 * commit's id, the working tree's change scope), so that they are selected again once the table
 * shows the graph anew.
 */
public final class CacheEntry {
    @NotNull
    private final Set<Object> selected = new LinkedHashSet<>();

    public CacheEntry(@NotNull Collection<?> selectedRows) {
        for (Object row : selectedRows) {
            if (row instanceof Identifiable identifiable) {
                selected.add(identifiable.getObjectId());
            }
        }
    }

    @NotNull
    public Set<Object> getSelected() {
        return selected;
    }
}
