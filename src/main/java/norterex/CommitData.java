package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The loaded content of one commit: name, identities, message, signature and parent ids.
 */
public interface CommitData {

	@NotNull
	String getName();

	@Nullable
	CommitSignature getSignature();

	@Nullable
	String getBranchName();

	@Nullable
	Identity getAuthor();

	@Nullable
	Identity getCommitter();

	@Nullable
	String getMessage();

	@NotNull
	List<CommitId> getParents();
}
