/*
 * A ref filter that accepts every id, returns the given refs array unchanged and does nothing in
 * prepare.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AsIsSelection implements RefFilter {

	final AsIsSelector selector;

	AsIsSelection(AsIsSelector selector) {
		super();
		this.selector = selector;
	}

	@Override
	public boolean accepts(@NotNull CommitId id) {
		return true;
	}

	@Override
	public CommitId[] filterRefs(@NotNull Commit commit, @NotNull CommitId[] refs) {
		return refs;
	}

	@Override
	public void prepare(@NotNull Commit commit) {
	}
}
