/*
 * Tree-walk visitor that gives every node lacking a value a default RepoValue with no action and
 * no flags, using its path made relative to the root's repository root. It descends into the root
 * and into non-leaf nodes and skips leaves.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ScanVisitor implements NodeWalkVisitor {
	final TreeNode<RepoNode,RepoValue> root;
	final int depth;

	ScanVisitor(TreeNode<RepoNode,RepoValue> root, int depth) {
		this.root = root;
		this.depth = depth;
	}

	@Override
	public VisitResult enter(@NotNull NodeWalk visitor) {
		TreeNode<RepoNode,RepoValue> node = visitor.getNode();
		if (!node.hasValue()) {
			RepoPath rawPath = node.getPath();
			ScanNode ro = this.root.getRepoNode();
			// notNull assumes every walked node lies under the repository root, so relativeTo
			// never yields null here.
			RepoPath canonicalPath = (RepoPath) Assertions.notNull(rawPath.relativeTo(ro.getRoot()));
			node.setValue(new RepoValue(rawPath, canonicalPath, canonicalPath, rawPath, ro, PathAction.NONE, FlagState.NONE, FlagState.NONE, false, this.depth));
		}
		return node == this.root || !node.isLeaf() ? VisitResult.RECURSE : VisitResult.SKIP;
	}

	@Override
	public void exit(@NotNull NodeWalk visitor) {
	}
}
