/*
 * Per-repository hosting state that turns fetched GitLab comments into the two shapes the base
 * configuration asks for. groupComments files commit comments into per-commit lists of
 * CommentItem. collectComments builds a tree of FileCommentNode keyed by commit and file path,
 * then attaches replies to their parents. Both methods use repositoryToAccount to give each node
 * the account key of its comment's repository.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabRepositoryState extends HostingConfiguration {

	private static final Logger2 LOG = LogFactory.getLogger("norterex.gitlab.log.refresh");

	public GitLabRepositoryState(@NotNull ProviderConfig accounts, @NotNull RepoKey scope,
			@NotNull CurrentUser scheduler) {
		super(accounts, scope, scheduler);
	}

	/**
	 * Items that are not GitLabCommitComment are skipped. A repository with no account entry is
	 * logged with the whole map and aborts the grouping with MissingEntryException, so no partial
	 * map is returned.
	 */
	@Override
	@Nullable
	@SuppressWarnings("unchecked")
	protected Map groupComments(@NotNull Collection items, Map repositoryToAccount, @NotNull CurrentUser scheduler) {
		Map<CommitId, List> commentMap = new HashMap<>();
		for (GitLabComment item: (Collection<GitLabComment>) items) {
			if (item instanceof GitLabCommitComment) {
				List commentList = commentMap.computeIfAbsent(item.getCommitId(), k -> new ArrayList<>());
				RepositoryRef repositoryRef = (RepositoryRef) item.getRepository();
				String accountKey = (String) repositoryToAccount.get(repositoryRef);
				if (accountKey == null) {
					LOG.error("No repository account found for comment #" + item.getId() + " (" + repositoryRef + "), " +
							"repositoryToAccount=" + repositoryToAccount);
					throw new MissingEntryException("No repository account found for " + item.getClass());
				}
				CommentItem commentNode = new CommentItem(item, Assertions.notNull(accountKey), scheduler);
				commentList.add(commentNode);
				// Sorting after every add keeps each list ordered by CommentComparator.DEFAULT at
				// every step; five comments on one commit cost five sorts of lists of length 1 to
				// 5.
				commentList.sort(CommentComparator.DEFAULT);
			}
		}
		return commentMap;
	}

	@Override
	@Nullable
	@SuppressWarnings("unchecked")
	protected CommentMultiMap collectComments(@NotNull Collection items, Map repositoryToAccount,
			@NotNull GitEnvironment repositoryConfigTracker, @NotNull SessionProvider options, @NotNull CurrentUser scheduler) {
		CommentMultiMap tree = new CommentMultiMap();
		Map<CommitItem, FileCommentNode> commitNodes = new HashMap<>();
		List<CommitItem> nodesToAdd = new ArrayList<>();
		for (GitLabComment item: (Collection<GitLabComment>) items) {
			// Only CommitItem comments enter the tree. Unlike groupComments, a missing account key
			// is not logged here and is left to Assertions.notNull.
			if (item instanceof CommitItem) {
				var commitItem = (CommitItem) item;
				CommitId commitId = commitItem.getCommitId();
				String accountKey = (String) repositoryToAccount.get(item.getRepository());
				FileCommentNode commitNode = new FileCommentNode(commitItem, Assertions.notNull(accountKey), scheduler);
				commitNodes.put(commitItem, commitNode);
				// Replies are held back until a node exists for every item, because a reply may
				// come before its parent in items. Top-level comments go straight into the tree
				// under their commit and file path.
				if (commitItem.getParent() != null) {
					nodesToAdd.add(commitItem);
				} else {
					tree.add(commitId, commitItem.getLocation().getPath(), commitNode);
				}
			}
		}

		// replies are attached to their parents in sort order
		nodesToAdd = ListUtil.sortedCopy(nodesToAdd, (q1, q2) -> VersionCompare.compare(q1.getSortKey(), q2.getSortKey()));
		for (CommitItem item2: nodesToAdd) {
			CommitItem parentNode = (CommitItem) Assertions.notNull(item2.getParent());
			FileCommentNode commitNode = (FileCommentNode) Assertions.notNull(commitNodes.get(item2));
			// A reply whose parent is not among items has no node in commitNodes, so this
			// assertion trips instead of the reply being silently dropped.
			FileCommentNode parentCommitNode = (FileCommentNode) Assertions.notNull(commitNodes.get(parentNode));
			parentCommitNode.addReply(commitNode);
		}
		return tree;
	}
}
