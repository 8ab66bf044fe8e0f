package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to an entity which identifies a repository location.
 */
public interface RepoItem extends Labelled {

	@NotNull
	RepoRoot getRepo();

	/** The last segment of the item's path. */
	@NotNull
	String getName();

	/** The item's path as shown to the user. */
	@NotNull
	String getDisplayPath();

	/** The item's file in the working tree. */
	@NotNull
	Path getFile();

	/**
	 * An item's environment is its repository by default.
	 */
	@Override
	@NotNull
	default GitEnvironment getRepoItem() {
		return getRepo();
	}

}
