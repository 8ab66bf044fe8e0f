/*
 * A JGit commit object that also carries the path entries a file history walk tracks, and converts
 * itself into a CommitDetails for one path. The conversion uses the already parsed body when
 * present and otherwise parses the commit through the given RevWalk. It then decodes the raw
 * message into text and encoding with the supplied MessageDecoder.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

class LogCommit extends RevCommit {

	/**
	 * The paths a file history walk tracks in this commit; LogWalker grows the array.
	 */
	PathEntry[] pathEntries = new PathEntry[0];

	protected LogCommit(AnyObjectId id) {
		super(id);
	}

	@Override
	public String toString() {
		return "GitLogCommit[" + name() + "]";
	}

	@SneakyThrows
	public CommitDetails toCommitDetails(@NotNull RepoPath path, @NotNull MessageDecoder resolver, @NotNull RevWalk rw) {
		RevCommit commit;
		// A null raw buffer means the body was not loaded, so the author, message and tree read
		// below would be unavailable without parsing first.
		if (getRawBuffer() != null) {
			commit = this;
		} else {
			try {
				commit = rw.parseCommit(this);
			} catch (IOException e) {
				throw new GitException(e);
			}
		}

		final CommitId commitId = CommitIdConverter.toCommitId(commit.getId());
		final CommitId treeId = CommitIdConverter.toCommitId(commit.getTree().getId());

		final List<CommitId> parentIds = getParentIds(commit);

    	final List<CommitId> parentIds1 =  getParentIds(commit);
		final PersonIdent author = commit.getAuthorIdent();
		final PersonIdent committer = commit.getCommitterIdent();
		// The first element is the decoded message and the second the encoding name, matching
		// their places in the CommitDetails constructor.
		final Pair2<String, String> message = resolver.resolve(commit.getFullMessage());

		final CommitSignature signature = CommitSignature.fromCommit(commit);

		return new CommitDetails(commitId, treeId, parentIds, parentIds1, author, committer, message.getFirst(), commit.getCommitTime(), message.getSecond(), signature, path);
	}

	private static List<CommitId> getParentIds(RevCommit commit) {
		RevCommit[] parentCommits = ParentCommits.getParents(commit);
        // Null or no parents gives a shared empty list; otherwise the ids keep the parents' order.
        if (parentCommits == null || parentCommits.length == 0) return Collections.emptyList();

		List<CommitId> ids = new ArrayList<>();
		for (RevCommit parentCommit : parentCommits) {
			ids.add(CommitIdConverter.toCommitId(parentCommit));
		}

		return ids;
	}
}
