/*
 * Wraps a list of comment objects as one comment object, so a group can stand where a single row
 * would.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Comment rows shown together as one group.
 */
public final class ItemGroup implements CommentObject {
    private final @NotNull List<CommentObject> items;

    public ItemGroup(@NotNull List<CommentObject> items) {
        this.items = items;
    }

    /**
     * A read-only view of the constructor's list, not a copy.
     */
    public @NotNull List<CommentObject> getItems() {
        return Collections.unmodifiableList(items);
    }
}
