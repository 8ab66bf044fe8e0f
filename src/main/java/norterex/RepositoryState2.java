/*
 * Closed set of repository states, each a single shared instance whose description toString also
 * returns; the private constructor lets callers compare states with ==.
 */
package norterex;

public final class RepositoryState2 {

	/**
	 * The banner treats NORMAL like having no repository and shows nothing for it.
	 */
	public static final RepositoryState2 NORMAL = new RepositoryState2("Normal");

	public static final RepositoryState2 MERGING = new RepositoryState2("Merging");

	public static final RepositoryState2 REBASING = new RepositoryState2("Rebasing");

	public static final RepositoryState2 CHERRY_PICKING = new RepositoryState2("Cherry-Picking");

	public static final RepositoryState2 REVERTING = new RepositoryState2("Reverting");

	public static final RepositoryState2 BISECTING = new RepositoryState2("Bisecting");

	private final String description;

	private RepositoryState2(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}

	public String getDescription() {
		return description;
	}

}
