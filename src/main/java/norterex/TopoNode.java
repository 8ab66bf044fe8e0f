package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A node the topological filter takes in and gives out: a commit, the commits it stands for
 * (its edges: commits folded into it because they did not match), its parents among the reported
 * nodes, the path it was found under and how many commits were seen when it was reported.
 */
public interface TopoNode {

	@Nullable
	CommitId getCommitId();

	/**
	 * The Commit objects this node stands for.
	 */
	List getEdges();

	void addParent(TopoNode parent);

	@Nullable
	RepoPath getPath();

	void setPath(@Nullable RepoPath path);

	void setSeenCount(int seenCount);

	/**
	 * Called once the node is complete, right before it goes to the consumer.
	 */
	void finish();
}
