/*
 * Adapts a CommitInfo to the CommitData view by passing each getter through to the wrapped info.
 * Author and committer are converted from JGit PersonIdent to Identity, with null passed on as
 * null, and getBranchName returns null every time.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CommitData of a git commit, read from its CommitInfo. Git records no branch name.
 */
public class CommitInfoHolder implements CommitData {

	private final CommitInfo info;

	public CommitInfoHolder(@NotNull CommitInfo info) {
		this.info = info;
	}

	@NotNull
	@Override
	public String getName() {
		return info.getCommitId().getName();
	}

	@Nullable
	@Override
	public CommitSignature getSignature() {
		return info.getSignature();
	}

	@Nullable
	@Override
	public String getBranchName() {
		return null;
	}

	@Nullable
	@Override
	public Identity getAuthor() {
		return toIdentity(info.getAuthor());
	}

	@Nullable
	@Override
	public Identity getCommitter() {
		return toIdentity(info.getCommitter());
	}

	@Nullable
	@Override
	public String getMessage() {
		return info.getMessage();
	}

	@NotNull
	@Override
	public List<CommitId> getParents() {
		return info.getParents();
	}

	@Nullable
	private static Identity toIdentity(@Nullable PersonIdent ident) {
		// A CommitInfo parsed from a raw log entry without an author or committer line holds null
		// here, so the caller gets null rather than an exception.
		return ident != null ? Identity.fromPersonIdent(ident) : null;
	}
}
