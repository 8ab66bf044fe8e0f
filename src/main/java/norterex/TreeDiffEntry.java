/*
 * One path's raw diff result against a single parent, collected by TreeDiffWalker before rename
 * detection and later turned into a TreeChange.
 */
package norterex;

import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

class TreeDiffEntry extends DiffEntryBase {
	/**
	 * Raw path bytes; the superclass receives the decoded string form instead.
	 */
	final byte[] path;
	final ChangeStatus statusType;
	final int parentRawMode;
	final int rawMode;
	final FileMode fileMode;

	public TreeDiffEntry(String path, @Nullable ObjectId oId, @Nullable ChangeType changeType, byte[] rawPath, ChangeStatus statusType, int parentRawMode, int rawMode, FileMode fileMode) {
		super(path, oId, changeType, parentRawMode, rawMode);

		this.path = rawPath;
		this.statusType = statusType;
		this.parentRawMode = parentRawMode;
		this.rawMode = rawMode;
		this.fileMode = fileMode;
	}
}
