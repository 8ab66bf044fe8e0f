package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TreeSearchFilter extends TreeFilter {
	final RepositoryTree tree; 
 
	TreeSearchFilter(RepositoryTree tree) {
		this.tree = tree;
	}
	
	@Override
	@NotNull
	public FileMatcher createPattern(@NotNull String text) {
		FileMatcher pattern = MatcherFactory.DEFAULT.createPattern(text);
		return pattern;
	}

	protected String getNodeText(@NotNull TreeItemNode node) {
		RepositoryNode repositoryNode = (RepositoryNode)node.getData();
		return repositoryNode.getDisplayName();
	}

	/**
	 * Cares about folders.
	 *
	 * {@inheritDoc}
	 * 
	 * @param treeView {@inheritDoc}
	 * @param match {@inheritDoc}
	 * @param mustNotBeRemoved {@inheritDoc}
	 */
	@Override
	@SuppressWarnings({"unchecked"})
	protected void collectMatches(TreeViewBase treeView, Set match, List mustNotBeRemoved) {
		super.collectMatches(treeView, match, mustNotBeRemoved);

		// Add matching children of folders even if the folder itself does not match the pattern
		List children = treeView.getRootItems();
		for (int i = 0; i < children.size(); ++i) {
			TreeItemNode child = (TreeItemNode)children.get(i);
			RepositoryNode childItem = (RepositoryNode)child.getData();
			if (childItem.getFolder() != null) {
				addMatches(child.getChildren(), mustNotBeRemoved, match);
			}
		}
	}

	@Override
	protected String getText(@NotNull Object node) {
		return getNodeText((TreeItemNode)node);
	}
}
