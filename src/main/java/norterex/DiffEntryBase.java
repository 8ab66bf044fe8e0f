package norterex;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

/**
 * A JGit diff entry of one path, so collected changes can go through JGit's rename detection.
 * An added path has its id on the new side, a deleted one on the old side; without a change type
 * the entry counts as modified.
 */
class DiffEntryBase extends DiffEntry {
    DiffEntryBase(String path, @Nullable ObjectId id, @Nullable ChangeType changeType, int oldRawMode, int newRawMode) {
        this.oldPath = path;
        this.newPath = path;
        this.oldMode = FileMode.fromBits(oldRawMode);
        this.newMode = FileMode.fromBits(newRawMode);
        this.changeType = changeType != null ? changeType : ChangeType.MODIFY;
        final AbbreviatedObjectId abbreviated = id != null ? AbbreviatedObjectId.fromObjectId(id) : AbbreviatedObjectId.fromObjectId(ObjectId.zeroId());
        this.oldId = this.changeType == ChangeType.ADD ? AbbreviatedObjectId.fromObjectId(ObjectId.zeroId()) : abbreviated;
        this.newId = this.changeType == ChangeType.DELETE ? AbbreviatedObjectId.fromObjectId(ObjectId.zeroId()) : abbreviated;
        if (this.changeType == ChangeType.ADD)
            this.oldPath = DEV_NULL;
        else if (this.changeType == ChangeType.DELETE)
            this.newPath = DEV_NULL;
    }
}
