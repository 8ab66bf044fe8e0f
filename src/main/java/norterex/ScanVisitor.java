package norterex;

import org.jetbrains.annotations.NotNull;

class ScanVisitor implements NodeVisitor {
	final RepoTreeNode root;
	final int depth;

	ScanVisitor(RepoTreeNode root, int depth) {
		this.root = root;
		this.depth = depth;
	}

	@Override
	public VisitResult visit(@NotNull NodeVisit visitor) {
		RepoTreeNode node = visitor.getNode();
		if (!node.isLoaded()) {
			RepoPath rawPath = node.getPath();
			RepoHolder ro = this.root.getRepoNode().getRepo();
			RepoPath canonicalPath = (RepoPath) Assertions.notNull(rawPath.relativeTo(ro.getRoot()));
			node.init(new ScanNodeInfo(rawPath, canonicalPath, canonicalPath, rawPath, ro, PathAction.DEFAULT, NodeState.DEFAULT, NodeState.DEFAULT, false, this.depth));
		}
		// The root is always descended into, even when it is a leaf. Other leaves are skipped.
		return node == this.root || !node.isLeaf() ? VisitResult.RECURSE : VisitResult.SKIP;
	}

	@Override
	public void leave(@NotNull NodeVisit visitor) {
	}
}
