package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to an entity which identifies a repository location.
 */
public interface RepoItem extends Labelled {

	@NotNull
	RepoRoot getRepo();

	/**
	 * An item's environment is its repository by default.
	 */
	@Override
	@NotNull
	default GitEnvironment getRepoItem() {
		return getRepo();
	}

}
