package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

/**
 * Object id helpers.
 */
final class ObjectIds {
    private ObjectIds() {
    }

    /**
     * Returns id, but the shared instance when it equals shared, so equal ids of one path are
     * held once.
     */
    @Nullable
    static ObjectId select(@Nullable ObjectId shared, @Nullable ObjectId id) {
        if (shared != null && id != null && AnyObjectId.isEqual(shared, id))
            return shared;
        return id;
    }

    /** Same as {@link #select}. */
    @Nullable
    static ObjectId pick(@Nullable ObjectId shared, @Nullable ObjectId id) {
        return select(shared, id);
    }
}
