package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the walkers that turn changed paths into a {@link ChangeSet}: each path of the walk is
 * handed to {@link #visit}, which adds change records and marks index or head changes.
 */
public abstract class TreeWalker2 extends TreeVisitor {
	protected static final Logger2 logger = LogFactory.getLogger("norterex.core.treeWalker");

	private final ChangeSet result = new ChangeSet();

	/**
	 * Visits each of the changed paths, given as change records relative to the walker's root.
	 */
	public void walk(@NotNull Collection<ChangeRecord> paths) {
		for (ChangeRecord record : paths) {
			visit(record.getPath(), record.getKind());
		}
	}

	@NotNull
	public ChangeSet getResult() {
		return result;
	}

	protected void addChange(@NotNull RepoPath path, @NotNull ChangeKind kind) {
		result.add(new ChangeRecord(path, kind));
	}

	protected void addRecord(@NotNull ChangeRecord record) {
		result.add(record);
	}

	protected void markIndexChanged() {
		result.indexChanged = true;
	}

	protected void markHeadChanged() {
		result.headChanged = true;
	}
}
