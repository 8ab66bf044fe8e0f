package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A commit as the log shows it: id, identities and the texts annotations are attached to.
 */
public interface Annotatable {

	@Nullable
	CommitId getCommitId();

	@Nullable
	String getName();

	@Nullable
	String getBranchName();

	@Nullable
	CommitId getGraftTarget();

	@Nullable
	Identity getAuthor();

	@Nullable
	Identity getCommitter();

	boolean isComplete();
}
