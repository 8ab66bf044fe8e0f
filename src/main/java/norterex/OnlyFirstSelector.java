/*
 * Holds the ids a first-parent filter starts from. The id set itself is the key, so selectors
 * built from equal sets have equal keys, and each select call builds a new filter.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class OnlyFirstSelector implements Selector {

	final Set ids;

	OnlyFirstSelector(Set ids) {
		super();
		this.ids = ids;
	}

	@Override
	@NotNull
	public Object getKey() {
		final Set ids = this.ids;
		return ids;
	}

	@Override
	@NotNull
	public RefFilter select(@NotNull Set ids) {
		return new OnlyFirstSelection(this, ids);
	}

	@Override
	public String toString() {
		return "only-first" + this.ids;
	}
}
