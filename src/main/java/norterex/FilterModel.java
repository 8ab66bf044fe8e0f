package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A filter that picks items (e.g. the obsolete repositories of the repositories view, which
 * {@link ApplyFilterAction} adds to the window's selection); a filter bar can hold one besides its text.
 */
interface FilterModel
{
    /**
     * The picked items, or null when the filter offers no picked items.
     */
    @Nullable
    List getSelectedItems();

    /**
     * The items as a set, keeping their order.
     */
    @NotNull
    static Set toSet(@NotNull List items)
    {
        return new LinkedHashSet(items);
    }
}
