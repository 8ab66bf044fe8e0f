package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubCommentCollection extends HostingConfiguration
{
	private static final Logger2 LOG = LogFactory.getLog("norterex.github.log.refresh");

	public GitHubCommentCollection(@NotNull final GitHubRepoData repository,
	                               @NotNull final RepoKey config, @NotNull final CurrentUser executor)
	{
		super(repository, config, executor);
	}

	@Override
	@Nullable
	protected Map groupComments(@NotNull final Collection comments, Map repositoryToAccount,
	                            @NotNull final CurrentUser taskExecutor)
	{
		Map<CommitId, List<CommentItem>> result = new HashMap<CommitId, List<CommentItem>>();
		for (RepoComment repoComment : (Collection <RepoComment>)comments) {
			// Any other comment type is skipped and never creates a bucket.
			if (!(repoComment instanceof GitHubReviewComment || repoComment instanceof IssueComment)) {
				continue;
			}

			List<CommentItem> items = result.computeIfAbsent(repoComment.getCommitId(), key -> new ArrayList<>());
			GitHubRepoRef repoRef = (GitHubRepoRef) repoComment.getRepoRef();
			String accountId = (String) repositoryToAccount.get(repoRef);
			// One comment whose repo ref has no account aborts the whole grouping after the map is
			// logged.
			if (accountId == null) {
				LOG.error("No repository account found for comment #" + repoComment.getCommentId()
						+ " (" + repoRef + "), repositoryToAccount=" + repositoryToAccount);
				throw new MissingEntryException("No repository account found for " + repoComment.getClass());
			}
			items.add(new CommentItem(repoComment, (String) Assertions.notNull(accountId), taskExecutor));
			// Sorting after every add keeps each list ordered by CommentComparator.DEFAULT, at the
			// cost of re-sorting a list of n items n times.
			items.sort(CommentComparator.DEFAULT);
		}
		return result;
	}

	@Override
	@Nullable
	protected CommentMultiMap collectComments(@NotNull final Collection comments,
	                                          Map repositoryToAccount,
	                                          @NotNull final GitEnvironment repository, @NotNull final SessionProvider sessionProvider,
	                                          @NotNull final CurrentUser taskExecutor)
	        throws GitException
	{
		CommentMultiMap index = new CommentMultiMap();
		final CommentIndex orphaned = new CommentIndex();
		for (final RepoComment instanceEntry : (Collection <RepoComment>)comments) {
			if (!(instanceEntry instanceof GitHubCommentEntry)) {
				continue;
			}
			GitHubCommentEntry entry = (GitHubCommentEntry) instanceEntry;
			CommitId commitId = entry.getCommitId();
			CommentLocation info = entry.getLocation();
			// Located entries need no diff. Unlocated ones are parked under their commit and path.
			if (entry.isLocated()) {
				index.add(commitId, info.getPath(), new CommentView(entry,
					(String) Assertions.notNull(repositoryToAccount.get(instanceEntry.getRepoRef())), taskExecutor));
			}
			else {
				orphaned.add(commitId, info.getPath(), entry);
			}
		}

		// A working copy of the commit ids, so commits can be crossed off without changing the
		// index.
		final Set<CommitId> orphanedCommits = new HashSet<CommitId>(orphaned.getCommitIds());
		// Every pass removes at least one commit before it can break, so the loop ends. A pass cut
		// short by a pause opens a fresh session for the commits that are left.
		while (orphanedCommits.size() > 0) {
			try {
				try (final ClientEnvironment session = sessionProvider.openSession(repository, 2)) {
					final RepoConfig gitLowLevel = session.getLocalRepository();
					final BlobReader blobReader = session.getBlobReader();
					for (final CommitId commitId : new HashSet<CommitId>(orphanedCommits)) {
						// Removed before the read, so a commit that fails to read is logged and
						// dropped rather than retried.
						orphanedCommits.remove(commitId);
						CommitInfo commitInfo;
						try {
							commitInfo = gitLowLevel.readCommit(commitId);
						}
						catch (GitException x) {
							LOG.debug("Commit comments for " + commitId + " could not be processed: " + x.getMessage());
							continue;
						}
						List parents = commitInfo.getParents();
						// A root commit has no parents, so theirs is null there.
						CommitId theirs = parents.size() > 0 ? (CommitId) parents.get(0) : null;
						byte[] commitInfoEntry = blobReader.readDiff(commitId, theirs);
						final ByteArrayInputStream source = new ByteArrayInputStream(commitInfoEntry);
						final CommentParser parser = new CommentParser(new GitHubCommentVisitor(this, orphaned, commitId, index, repositoryToAccount, taskExecutor));
						// Parsing moves every parked comment whose line the parser reports through
						// onLine out of orphaned and into index.
						parser.parse(source);
						final Set<RepoPath> paths = orphaned.getPaths(commitId);
						for (final RepoPath path : paths) {
							final Set<GitHubCommentEntry> entries = orphaned.getComments(commitId, path);
							for (final GitHubCommentEntry entry : entries) {
								final String s = (String) Assertions.notNull(repositoryToAccount.get(entry.getRepoRef()));
								index.add(commitId, path, new GitHubComment(this, entry, s, taskExecutor));
							}
						}

						// Checked after each commit. A pause reason ends this pass and closes the
						// session, and the while loop carries on with the remaining commits.
						final String pauseReason = PauseState.getPauseReason(session.getLocalRepository());
						if (pauseReason != null) {
							LOG.info("GitHub comment collection paused by " + pauseReason);
							break;
						}
					}
				}
			}
			catch (IOException x) {
				// An IOException from the session work is rethrown as GitException and ends the
				// collection.
				throw new GitException(x);
			}
		}

		return index;
	}
}
