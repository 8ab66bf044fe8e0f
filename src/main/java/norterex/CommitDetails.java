/*
 * Holds the full details of one commit in a file history: a CommitInfo with author, committer,
 * message and signature, plus a parent list kept apart from it and one or more repository paths.
 * The getters read from the CommitInfo except for the parents, which come from this object's own
 * list, and toString builds a one-line summary from both.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detailed information about a commit.
 */
public final class CommitDetails {
	
	private final CommitInfo info;
	/**
	 * Normalized against the commit id at construction, and it can differ from the parents stored
	 * inside info.
	 */
	private final List<CommitId> parents;
	private final List<RepoPath> paths;

	public List<CommitId> getParents() {
		return this.parents;
	}

	@Nullable public String getAuthorName() {
		return info.getAuthorName();
	}
	@Nullable public String getSummary() {
		return info.getSummary();
	}

	public String getMessage() {
		return info.getMessage();
	}

	public CommitDetails(

			CommitId id,
			CommitId treeId,
			List<CommitId> parents1,
			List<CommitId> parents2,
			@Nullable PersonIdent author,
			@Nullable PersonIdent committer,
			String message,
			int commitTimeInSec,
			String encoding,
			@Nullable CommitSignature signature,
			@NotNull RepoPath file) {
		// parents2 goes into the CommitInfo while parents1 becomes this object's list, and the
		// single path is wrapped in a one-element list so the other constructor's one-path minimum
		// holds.
		this(new CommitInfo(id, treeId, author, committer, commitTimeInSec, message, encoding, signature, parents2), parents1, Collections.singletonList(file));
	}


	public CommitDetails(@NotNull CommitInfo info, List<CommitId> parents, @NotNull List<RepoPath> paths) {

		Assertions.assertTrue(paths.size() >= 1);

		this.info = info;
		this.parents = CommitInfo.normalizeParents(info.getId(), parents);
		this.paths = new ArrayList<>(paths);

	}
	
	@Override public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("commit = ");
		sb.append(this.getId());
		sb.append("; paths = ");
		sb.append(this.paths);
		sb.append("; author = ");
		sb.append(this.info.getAuthorName());
		sb.append("; committer = ");
		sb.append(this.info.getCommitterName());
		sb.append("; commit time = ");
		sb.append(this.info.getCommitTime());
		sb.append("; commit message = \"");
		sb.append(this.getMessage());

		return sb.toString();
	}

	@NotNull
	public CommitId getId() {
		return this.info.getId();
	}
}
