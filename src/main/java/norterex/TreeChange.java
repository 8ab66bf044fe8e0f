/*
 * Holds one path's change between a parent tree and a target tree, as built by TreeDiffWalker and
 * handed to a ChangeListener. It carries the path and its raw bytes, the resulting file type, the
 * change status and, for detected renames and copies, the detection details.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeChange {
	private final TreeSpec parentTree;
	private final TreeSpec tree;
	private final RepoPath path;
	private final byte[] rawPath;
	private final FileType changedFileMode;
	private final ChangeStatus status;
	private final DetectedRename renameInfo;

	public TreeChange(@Nullable TreeSpec parentTree, @NotNull TreeSpec tree, @NotNull RepoPath path, @NotNull byte[] rawPath, FileType changedFileMode, @NotNull ChangeStatus status, @Nullable DetectedRename renameInfo) {
		this.parentTree = parentTree;
		this.tree = tree;
		this.path = path;
		// The array is stored as passed, not copied, so callers must not modify it afterwards.
		this.rawPath = rawPath;
		this.changedFileMode = changedFileMode;
		this.status = status;
		this.renameInfo = renameInfo;
	}

	@Override
	public String toString() {
		// Format is path, status, parent tree and target tree separated by " '"; a null parent
		// prints as null.
		final StringBuilder sb = new StringBuilder();
		sb.append(this.path);
		sb.append(" '");
		sb.append(this.status);
		sb.append(" '");
		sb.append(this.parentTree);
		sb.append(" '");
		sb.append(this.tree);
		return sb.toString();
	}

	@NotNull
	public ChangeStatus getStatus() {
		return this.status;
	}

	@NotNull
	public RepoPath getPath() {
		return this.path;
	}

	@NotNull
	public FileType getFileMode() {
		return this.changedFileMode;
	}

	/**
	 * Can be <code>null</code>, e.g. for initial commits.
	 */
	@Nullable
	public TreeSpec getParentTree() {
		return this.parentTree;
	}

	@NotNull
	public TreeSpec getTree() {
		return this.tree;
	}

	/**
	 * Only set and not null for detected renames/copies.
	 */
	@Nullable
	public DetectedRename getRenameInfo() {
		return this.renameInfo;
	}
}
