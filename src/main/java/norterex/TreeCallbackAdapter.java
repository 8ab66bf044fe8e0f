/*
 * Adapts the untyped NodeProvider callbacks of the tree model to NodeActions: each Object overload
 * casts its parent to RepositoryNode and forwards to the typed method, which calls the matching
 * NodeActions method. fillChildren also passes the tree's live openRepositories map and the
 * readOnly flag fixed at construction, so child content can depend on which repositories are open
 * at that moment.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TreeCallbackAdapter implements NodeProvider {
	final RepositoryTree tree;
	final NodeActions actions;

	final boolean readOnly;

	TreeCallbackAdapter(
			RepositoryTree tree,
			NodeActions actions,
			boolean readOnly) {
		this.tree = tree;
		this.actions = actions;
		this.readOnly = readOnly;
	}

	@Nullable
	public CellRenderer createRenderer(RepositoryNode parent, NodeColumn column) {
		return actions.createRenderer(parent, column);
	}

	public void fillChildren(RepositoryNode node, NodeColumn column, MessageSink childSink) {
		actions.fillChildren(node, column, childSink, tree.openRepositories, readOnly);
	}

	public void addChildren(RepositoryNode node, MessageSink childSink) {
		actions.addChildren(node, childSink);
	}

	@Override
	public void addChildren(Object parent, MessageSink childSink) {
		addChildren((RepositoryNode)parent, childSink);
	}

	@Override
	public void fillChildren(Object parent, NodeColumn column, MessageSink childSink) {
		fillChildren((RepositoryNode)parent, column, childSink);
	}

	@Override
	@Nullable
	public CellRenderer createRenderer(Object parent, NodeColumn column) {
		return createRenderer((RepositoryNode)parent, column);
	}
}
