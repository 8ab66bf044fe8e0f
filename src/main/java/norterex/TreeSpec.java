/*
 * Names the tree side of a diff: either a commit's tree, built through of, or the shared INDEX
 * instance standing for the index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeSpec {
	/**
	 * indicates that the target is the git index instead of a commit
	 */
	public static final TreeSpec INDEX = new TreeSpec(null);
	private final CommitId commit;

	public static TreeSpec of(@NotNull CommitId commit) {
		return new TreeSpec(commit);
	}

	private TreeSpec(@Nullable CommitId commit) {
		this.commit = commit;
	}

	@Override
	public String toString() {
		// INDEX is recognised by identity, since it holds a null commit.
		return this == INDEX ? "index" : Assertions.notNull(this.commit).toString();
	}

	@NotNull
	public CommitId getCommit() {
		return Assertions.notNull(this.commit);
	}
}
