package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items selected in a view, e.g. the refs of the selected commits.
 */
public interface ItemSelection {

    @NotNull
    List getItems();

    /** The name of the first item that has one; null if none has. */
    @Nullable
    String getFirstName();

    /** The item when exactly one is selected, else null. */
    @Nullable
    SelectionItem getSingleItem();
}
