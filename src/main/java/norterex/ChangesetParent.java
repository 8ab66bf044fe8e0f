package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit a changeset's commit goes on (HEAD): its id, and its second parent when it is a
 * merge commit (null otherwise).
 */
record ChangesetParent(@NotNull ObjectId id, @Nullable ObjectId merge) {
}
