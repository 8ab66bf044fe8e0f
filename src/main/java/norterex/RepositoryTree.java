/*
 * Shows repositories and their folders in a tree widget and keeps three things in step: the
 * openRepositories map from each open Repository2 to its RepositoryNode, the items registered with
 * nodeStateStore and passed to the abstract addItem/removeItem hooks, and the open flags held by
 * repositoryManager. createControl must run before nearly everything else, because it creates
 * treeView and deferredUpdater; the constructor only wires the repository listener and builds
 * rootNode. Root changes are not applied at once but scheduled on deferredUpdater and handed to
 * the subclass's applyRoot, and reads of the selection flush those pending updates first.
 * RepositoryTreeListener, SelectionListener and RefreshTask feed model and widget events back into
 * this class, and closeAll unhooks them and marks the tree closed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.gui.theme.ThemeStyler;

/**
 * Abstract implementation of the repository list.<br>
 * The list or tree structure is defined by the specific implementation!
 */
public abstract class RepositoryTree implements LogViewOptions {
	private static final Logger2 LOG = LogFactory.getLogger("norterex.repositoryTreeTable");

	private final static SortOrder defaultSortOrder = SortOrder.DEFAULT;
	
	/**
	 * Raw map from each open Repository2 to the RepositoryNode it was opened at; openRepositories
	 * adds entries, closeRepositories removes them and closeAll clears it. RepositoryTreeListener
	 * and TreeCallbackAdapter read it directly, and findItem(Object) searches only its values.
	 */
	final Map openRepositories = new HashMap();
	/**
	 * Built once from repositoryManager; the breadth-first findItem(RepositoryItem), refreshAll
	 * and the listener's nodeOf start from this node, and that search never matches the root
	 * itself.
	 */
	final RepositoryNode rootNode;

	final RepoLister repositoryManager;

	/**
	 * Subscribed to eventSource in createControl and unsubscribed in closeAll.
	 */
	private final Refreshable refreshTask = new RefreshTask(this);
	/** Postpones updates created by events */
	private DeferredUpdater deferredUpdater;

	private final NodeStateStore nodeStateStore;
	private final EventSource eventSource;
	private final WindowMode openOptions;
	private final RepositoryListener repositoryListener;
	private final TableSettings tableSettings;
	private final NodeProvider nodeProvider;

	/** The tree/table instance */
	TreeView treeView;

	/** Tells whether <code>closeAll</code> was already called */
	private boolean closed;
	/** Column sorting */
	private final ColumnSorter columnSorter = ColumnSorter.DEFAULT;


	
	/**
	 * Cached root TreeItemNode, set when setRootNode creates a root and cleared when it removes
	 * one; getCurrentItem returns it instead of asking treeView when thread checks are off.
	 */
	private TreeItemNode focusedItem;

	/**
	 * treeView and deferredUpdater stay null until createControl, while the repository listener is
	 * registered with repositoryManager right away and rootNode is built from it.
	 */
	protected RepositoryTree(
			@NotNull NodeActions actions,
			final TableSettings tableSettings,			
			@NotNull RepoLister repositoryManager, 
			@NotNull NodeStateStore nodeStateStore,
			@NotNull EventSource eventSource,
			boolean readOnly,
			WindowMode openOptions) {
		this.repositoryManager = repositoryManager;
		this.nodeStateStore = nodeStateStore;
		this.eventSource = eventSource;
		this.openOptions = openOptions;
		
		nodeProvider = new TreeCallbackAdapter(this, actions, readOnly);
		this.tableSettings = tableSettings;
		repositoryListener = new RepositoryTreeListener(this);
		repositoryManager.addListener(repositoryListener);		
		rootNode = RepositoryNode.createRoot(repositoryManager);
	}

	protected abstract void applyRoot(@Nullable RepositoryNode root);

	protected abstract void addItem(Object item);

	protected abstract Collection childrenOf(Object item);

	protected abstract void removeItem(Object item);

	protected abstract boolean isOpenNode(Object item);


	/**
	 * True after closeAll, or once the SWT tree is disposed; before createControl treeView is
	 * null, so only the closed flag counts. RefreshTask checks this before touching the view.
	 */
	@Override
	public final boolean isDisposed() {
		return closed || treeView != null && treeView.getTree().isDisposed();
	}

	public final void addListener(TreeViewListener listener) {
		treeView.addListener(listener);
	}

	public final void removeListener(TreeViewListener listener) {
		treeView.removeListener(listener);
	}

	/**
	 * Collects the state item of each open repository, skipping entries with a null node or a node
	 * whose item is still null; order follows HashMap iteration.
	 */
	@SuppressWarnings({"rawtypes"})
	@NotNull
	public final List getNodeObjects() {
		final List result = new ArrayList();
		for (final Iterator it = openRepositories.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry)it.next();
			final RepositoryNode node = (RepositoryNode)entry.getValue();
			if (node == null) {
				continue;
			}
			final Object item = node.getItemOrNull();
			if (item != null) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Unions the childrenOf results of every open item, so a child reported by two items appears
	 * once.
	 */
	@SuppressWarnings({"rawtypes"})
	public final Set getAllChildObjects() {
		final Set result = new HashSet();
		for (final Iterator it = getNodeObjects().iterator(); it.hasNext();) {
			final Object item = it.next();
			result.addAll(childrenOf(item));
		}
		return result;
	}

	/**
	 * The listener is detached first, and setOpen receives an unmodifiable view of the live key
	 * set rather than a copy, so it must run before clear() empties the map. Afterwards the
	 * refresh task is unsubscribed and the closed flag makes isDisposed report true.
	 */
	@SuppressWarnings({"unchecked"})
	public final void closeAll() {
		repositoryManager.removeListener(repositoryListener);
		repositoryManager.setOpen(Collections.unmodifiableSet(openRepositories.keySet()), openOptions, false);
		openRepositories.clear();
		eventSource.removeListener(refreshTask);
		closed = true;
	}

	public final void scheduleUpdate() {
		scheduleSelectionUpdate();
	}

	public final Set getSelectedItems() {
		return getSelectedNodes();
	}

	public final void expandAll() {
		treeView.expandAll();
	}

	/** Dispatches an <code>UiEvent</code> */
	public final void onEvent(UiEvent event) {
		dispatchEvent(event);
	}

	public final void applyVisitor(@NotNull TreeCallback callback) {
		treeView.applyCallback(callback);
	}

	/**
	 * Each visit inspects the current selection, not the visited item: the callback runs on the
	 * whole SWT tree only when a selected item exists, has depth 0 unless forceInactiveRoots is
	 * set, holds a non-null node that is not a folder, and the callback reports itself applicable.
	 */
	public final void applyVisitorToRoots(@NotNull final TreeCallback callback, final boolean forceInactiveRoots) {
		treeView.visitItems(new TreeItemVisitor() {
			@Override
			@SuppressWarnings({"deprecation"})
			public boolean visit() {
				// Pending deferred root changes are processed first so the selection read below
				// matches them.
				deferredUpdater.flush();
				TreeItemNode item = (TreeItemNode)treeView.getSelectedItem();
				if (item == null || !forceInactiveRoots && item.getDepth() > 0) {
					return false;
				}
				RepositoryNode node = (RepositoryNode)item.getValue();
				if (node == null || node.getFolder() != null) {
					return false;
				}
				if (!callback.isApplicable()) {
					return false;
				}
				callback.apply(treeView.getTree());
				return true;
			}
		});
	}

	/**
	 * Fully reloads the tree.
	 */
	public final void reload() {
		// Clears the root, then sets rootNode again through the deferred updater, flushes so both
		// scheduled changes are processed, and finally re-expands the folders recorded as expanded
		// via refreshAll.
		updateRoot(null);
		updateRoot(rootNode);
		deferredUpdater.flush();
		refreshAll();
	}

	/**
	 * Waits for an update to finish.
	 */
	public final void flushUpdates() {
		deferredUpdater.flush();
	}

	public final void runAfterUpdate(final Runnable runnable) {
		treeView.invokeAfterUpdate(runnable);
	}

	/**
	 * Any method that touches treeView or deferredUpdater needs this call first, since both are
	 * created here. The DeferredUpdater is bound to the new SWT tree with the value 500, the
	 * filter, expand listener and refresh task are attached, and the single control is returned as
	 * a one-element set.
	 */
	public final Set createControl(Composite parent) {
		treeView = TreeView.create(parent, false, new Point(100, 100), createModel(nodeProvider));
		treeView.setHeaderVisible(false);
		treeView.setLinesVisible(true);
		deferredUpdater = new DeferredUpdater(500, treeView.getTree());

		Tree tree = treeView.getTree();
		DisplayWrapper.install(tree);
		ThemeStyler.applyStyle("directories", tree);
		setTreeFilter(new TreeSearchFilter(this));
		addSelectionListener(new SelectionListener(this));
		eventSource.addListener(refreshTask);

		return Collections.singleton(getControl());
	}

	/**
	 * Executes a custom command. 
	 */
	@SuppressWarnings("InstanceofInterfaces")
	public final void performCommand(@NotNull RepositoryCommand command) {
		new RepositoryCommandExecutor(repositoryManager, command, this)
			.execute();
	}

	@NotNull
	public final Control getControl() {
		Control result = treeView.getControl();
		return result;
	}

	/**
	 * Calls updateView on widget.
	 */
	public final void updateView() {
		treeView.updateView();
	}

	@SuppressWarnings({"unchecked"})
	public final Set getOpenRepositories() {
		return new HashSet(openRepositories.keySet());
	}

	@SuppressWarnings({"unchecked"})
	public final Set getOpenNodes() {
		return new HashSet(openRepositories.values());
	}

	/**
	 * @param openRepositories set of repositories to be opened. 
	 * 			All other repositories will be closed first.
	 * @return  Set of the given repositories that are not initialized and whose item is an open node.
	 */
	@SuppressWarnings({"unchecked"})
	@NotNull
	public final Set openRepositories(@NotNull Set openRepositories) {
		// Makes the requested set the exact set of open repositories: entries not requested are
		// closed first (closeRepositories rejects an empty set, hence the size check), then each
		// requested repository is located with the breadth-first findItem, which throws if it has
		// no node. With A and B open and {B, C} requested, A is closed, C is put in the map and is
		// the only entry of openRepositoriesLast, and B must resolve to the node it is already
		// stored under.
		LOG.debug("open: " + openRepositories + "; already open: " + this.openRepositories.keySet());

		// Close others first
		Set closeRepositories = new HashSet(this.openRepositories.keySet());
		closeRepositories.removeAll(openRepositories);
		if (closeRepositories.size() > 0) {
			closeRepositories(closeRepositories);
		}
		
		Set openRepositoriesLast = new HashSet(openRepositories.size());
		Set change = new HashSet();
		
		for (Iterator it = openRepositories.iterator(); it.hasNext();) {
			Repository2 repository = (Repository2)it.next();

			RepositoryNode nodeToOpen = findItem(repository);
			// make sure the nodes of all repositories are unique
			RepositoryNode openRepositoryNode = (RepositoryNode)this.openRepositories.get(repository);
			if (openRepositoryNode != null) {
				if (openRepositoryNode != nodeToOpen) {
					throw new ConsistencyException("Repository " + repository + " open at different nodes");
				}
			} else {
				// Save those that were not opened before
				openRepositoriesLast.add(repository);
				this.openRepositories.put(repository, nodeToOpen);
			}

			// Update state object
			Object oldItem = (openRepositoryNode != null) ? openRepositoryNode.getItemOrNull() : null;
			// When the returned instance differs by identity from the previous one (null for a
			// newly opened repository), the old item is removed from the subclass, the new one
			// added, stored on the node and registered with the store.
			Object item = nodeStateStore.resolveItem(repository.getLocation(), oldItem);
			if (item != oldItem) {
				if (oldItem != null) {
					removeItem(oldItem);
				}
				addItem(item);
				nodeToOpen.setItem(item);
				nodeStateStore.register(item);
			}

			// Uninitialized repositories are remembered so the result can report them.
			if (!repository.isInitialized()) {
				change.add(repository);
			}
		}

		// Mark only the newly opened repositories as open
		repositoryManager.setOpen(openRepositoriesLast, openOptions, true);

		// Parent folders of the opened repositories
		Set opened = new HashSet();
		for (Iterator it = openRepositories.iterator(); it.hasNext();) {
			Repository2 repository = (Repository2)it.next();
			RepositoryFolder topMostOpenFolder = repositoryManager.getParentFolder(repository);
			if (topMostOpenFolder != null) {
				opened.add(topMostOpenFolder);
			}
		}
		// Each distinct parent folder of a requested repository is looked up (throwing if it has
		// no node) and its item expanded via selectOne.
		for (Iterator it = opened.iterator(); it.hasNext();) {
			RepositoryFolder folder = (RepositoryFolder)it.next();
			selectOne(findItem(folder));
		}

		Set result = new HashSet();
		// After the closing above the map keys equal the requested set, so every requested
		// repository is visited here and a null node fails the assertion. Only uninitialized
		// repositories whose item the subclass reports as an open node are returned, and every
		// item is passed to nodeStateStore.update.
		for (final Iterator it = this.openRepositories.entrySet().iterator(); it.hasNext();) {
			RepositoryNode node = (RepositoryNode)Assertions.notNull(((Map.Entry<Repository2, RepositoryNode>) it.next()).getValue());

			Object o = node.getItem();
			Repository2 r = node.getRepository();
			if (isOpenNode(o)) {
				if (change.contains(r)) {
					result.add(r);
				}
			}
			
			nodeStateStore.update(o);
		}

		return result;
	}

	/**
	 * Closes the given repositories.
	 */
	@SuppressWarnings({"unchecked"})
	public final void closeRepositories(@NotNull Set toClose) {
		// Checked up front: the application thread, a non-empty toClose, and that every repository
		// in it is open. Each one leaves the map, its item is removed from the subclass, its node
		// closed and its item unregistered; the root refresh is scheduled before repositoryManager
		// is told they are closed.
		ApplicationThread.assertThread();

		Assertions.check(toClose.size() > 0);

		LOG.debug("close " + toClose + "; already open: " + openRepositories.keySet());

		Assertions.check(openRepositories.keySet().containsAll(toClose));

		for (Iterator it = toClose.iterator(); it.hasNext();) {
			Repository2 repository = (Repository2)it.next();

			RepositoryNode node = (RepositoryNode)openRepositories.remove(repository);
			Object item = node.getItem();

			removeItem(item);
			node.close();
			nodeStateStore.unregister(item);
		}
		scheduleSelectionUpdate();

		repositoryManager.setOpen(toClose, openOptions, false);
	}

	/**
	 * Resolves each repository or folder to its node with the breadth-first findItem, which throws
	 * for an item without a node, and passes them to selectNodesWithFocus.
	 */
	@SuppressWarnings({"unchecked"})
	public final void removeNodes(Set repositories) {
		Set nodes = new HashSet();
		for (Iterator it = repositories.iterator(); it.hasNext();) {
			Object repository = it.next();
			RepositoryNode node = findItem((RepositoryItem)repository);
			nodes.add(node);
		}

		selectNodesWithFocus(nodes);
	}

	public final void redrawNodes() {
		treeView.getTree().redraw();
	}

	/**
	 * Returns the currently selected nodes in nodes table.
	 *
	 * @return selected <code>RepositoryNode</code>s or an empty set, if none was selected.
	 */
	public final Set getSelectedNodes() {
		// Flushing first makes the selection reflect scheduled root changes; with nothing selected
		// an immutable empty set is returned, otherwise a new set of the nodes behind the selected
		// items.
		deferredUpdater.flush();
		List selection = treeView.getSelectedItems();
		if (selection.isEmpty()) {
			return Collections.emptySet();
		}

		Set nodes = new HashSet(selection.size());
		for (Iterator it = selection.iterator(); it.hasNext();) {
			TreeItemNode item = (TreeItemNode)it.next();
			RepositoryNode node = (RepositoryNode)item.getValue();
			nodes.add(node);
		}

		return nodes;
	}

	/**
	 * Sorts the selected nodes into the caller's sets: a node with a repository goes to
	 * repositories, otherwise its folder, if any, goes to folders; nodes with neither are dropped.
	 */
	public void collectSelection(Set repositories, Set folders) {
		Set selection = getSelectedNodes();
		Iterator it = selection.iterator();
		while (it.hasNext()) {
			RepositoryNode node = (RepositoryNode)it.next();
			Repository2 repository = node.getRepository();
			if (repository != null) {
				repositories.add(repository);
			} else {
				RepositoryFolder folder = node.getFolder();
				if (folder != null) {
					folders.add(folder);
				}
			}
		}
	}

	public final TreeViewBase getTreeView() {
		return treeView;
	}

	/**
	 * Null when the tree view has no TreeItemNode for the given SWT item.
	 */
	@Nullable
	public final RepositoryNode getNodeForItem(@NotNull TreeItem item) {
		TreeItemNode treeItemNode = (TreeItemNode)treeView.getItem(item);
		if (treeItemNode == null) {
			return null;
		}
		return (RepositoryNode)treeItemNode.getValue();
	}

	/**
	 * Returns the selected node after pending updates were applied.
	 *
	 * @return <code>RepositoryNode</code> representing the current state.
	 */
	@Nullable
	public final RepositoryNode getFocusedNode() {
		// Unlike getSelection, processes pending deferred updates before reading the selection.
		deferredUpdater.flush();
		return getSelection();
	}

	/**
	 * With a node, the single selected path is captured while the old items are still in place;
	 * the root item is reused by swapping its value, or created and cached as focusedItem. Columns
	 * are reinstalled, selectLast restores the selection, and the root and its direct children are
	 * expanded. With null, the cache and the view's root are cleared together so getCurrentItem's
	 * check still holds.
	 */
	protected final void setRootNode(@Nullable RepositoryNode node) {
		if (node != null) {
			List paths = getSelectedPath();

			TreeItemNode item = getCurrentItem();
			if (item != null) {
				item.setValue(node);
			} else {
				item = new TreeItemNode(node);
				focusedItem = item;
				treeView.setRoot(item);
			}

			TableColumnModel model = new TableColumnModel(tableSettings);
			TreeColumns.install(treeView, model, columnSorter);

			selectLast(paths);

			// Expand the root and its children
			item.expand();
			for (Iterator it = item.getChildren().iterator(); it.hasNext();) {
				TreeItemNode child = (TreeItemNode)it.next();
				child.expand();
			}
		} else {
			// Remove cached reference to root item
			focusedItem = null;
			treeView.setRoot((AbstractTreeItem)null);
		}
	}

	/**
	 * Finds the <code>RepositoryNode</code> for the given item.
	 *
	 * @return the found <code>RepositoryNode</code> or null, if not found.
	 */
	@Nullable
	public final RepositoryNode findItem(@NotNull Object item) {
		// Scans open nodes only, comparing items by identity; null when no open node holds the
		// item.
		for (Iterator it = openRepositories.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			RepositoryNode node = (RepositoryNode)entry.getValue();
			if (node.getItem() == item) {
				return node;
			}
		}

		return null;
	}

	/**
	 * The root node is read when the deferred task runs, not when it is scheduled.
	 */
	public final void scheduleSelectionUpdate() {
		deferredUpdater.schedule(new Runnable() {
			public void run() {
				RepositoryNode selNode = getCurrentNode();
				applyRoot(selNode);
			}
		});
	}

	/** Returns the currently selected node in nodes table */
	@Nullable
	final RepositoryNode getSelection() {
		// Reads the selection as is, without flushing deferred updates.
		TreeItemNode item = (TreeItemNode)treeView.getSelectedItem();
		if (item == null) {
			return null;
		}
		return (RepositoryNode)item.getValue();
	}

	final void showNode(RepositoryNode node) {
		TreeItemNode item = itemFor(node);
		if (item == null) {
			return;
		}
		treeView.showItem(item);
	}

	/**
	 * Does nothing when the node has no item under the current root; otherwise selects it and
	 * scrolls it into view.
	 */
	public final void selectNode(RepositoryNode node) {
		TreeItemNode item = itemFor(node);
		if (item == null) {
			return;
		}
		treeView.selectItem(item);
		treeView.showItem(item);
	}

	/**
	 * The node must be non-null; selectNodes expands its item rather than selecting it.
	 */
	private void selectOne(@NotNull RepositoryNode node) {
		selectNodes(Collections.singleton(node));
	}

	/**
	 * Expands the item found for each given node; nodes without an item are skipped, and an empty
	 * result returns before redraw is touched. Redraw is turned back on in finally so an exception
	 * cannot leave drawing switched off.
	 */
	protected final void selectNodes(@NotNull Collection nodes) {
		List selection = toItems(nodes);
		if (selection.isEmpty()) {
			return;
		}

		treeView.setRedraw(false);
		try {
			for (Iterator it = selection.iterator(); it.hasNext();) {
				TreeItemNode item = (TreeItemNode)it.next();
				treeView.setExpanded(item, true);
			}
		} finally {
			treeView.setRedraw(true);
		}
	}

	/**
	 * Only folder nodes store an expanded flag; collapsing also clears the flag on all nested
	 * folders, while expanding affects this folder alone.
	 */
	protected void setNodeExpanded(RepositoryNode node, boolean expanded) {
		RepositoryFolder folder = node.getFolder();
		if (folder != null) {
			folder.setExpanded(expanded);
			if (!expanded) {
				collapseChildren(node);
			}
		}
	}

	/**
	 * Depth-first over child folders; repository children are skipped without descending.
	 */
	private void collapseChildren(RepositoryNode node) {
		List children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			RepositoryNode child = (RepositoryNode)children.get(i);
			RepositoryFolder folder = child.getFolder();
			if (folder == null) {
				continue;
			}
			folder.setExpanded(false);
			collapseChildren(child);
		}
	}
	
	/** Returns the current root item */
	@Nullable
	private TreeItemNode getCurrentItem() {
		// With ApplicationThread checks disabled the cached focusedItem is returned directly;
		// otherwise the view's root is read and asserted to be the same instance.
		boolean useModelReference = !ApplicationThread.areChecksEnabled();
		if (useModelReference) {
			return focusedItem;
		}

		TreeItemNode item = (TreeItemNode)treeView.getRoot();
		Assertions.check(focusedItem == item);

		return item;
	}

	/** Returns the node of the current root item */
	@Nullable
	private RepositoryNode getCurrentNode() {
		TreeItemNode item = getCurrentItem();
		if (item == null) {
			return null;
		}
		return (RepositoryNode)item.getValue();
	}

	/**
	 * Unlike scheduleSelectionUpdate, the node is captured at call time, on the asserted
	 * application thread.
	 */
	private void updateRoot(@Nullable final RepositoryNode node) {
		ApplicationThread.assertThread();
		deferredUpdater.schedule(new Runnable() {
			public void run() {
				applyRoot(node);
			}
		});
	}

	private void setTreeFilter(@NotNull TreeFilter filter) {
		TreeFilters.install(treeView, filter);
	}

	private void addSelectionListener(@NotNull TreeExpandListener listener) {
		treeView.addExpandListener(listener);
	}

	/**
	 * Only a single found item is scrolled into view; the selection is then replaced by all found
	 * items, which may be an empty list when no node has an item.
	 */
	@SuppressWarnings({"unchecked"})
	void selectNodesWithFocus(@NotNull Collection nodes) {
		List selection = toItems(nodes);

		if (selection.size() == 1) {
			treeView.showItem((TreeItemNode)selection.get(0));
		}

		treeView.setSelection(selection);
	}

	final Control getTreeControl() {
		return treeView.getTree();
	}

	private void dispatchEvent(UiEvent event) {
		treeView.handleEvent(event);
	}

	/**
	 * Expands the items of every folder that is marked expanded or has such a folder below it.
	 */
	private void refreshAll() {
		List changed = new ArrayList();
		collectChanged(rootNode, changed);
		selectNodes(changed);
	}

	/**
	 * Post-order walk returning whether any folder under node was collected. For root, collapsed
	 * folder F, expanded folder G inside F: G is added first, the recursion into F returns true,
	 * so F is added too, giving [G, F], and expanding both keeps G reachable. Repository nodes are
	 * neither added nor descended into.
	 */
	@SuppressWarnings({"unchecked"})
	private boolean collectChanged(RepositoryNode node, List changed) {
		boolean nodeChanged = false;
		List children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			RepositoryNode child = (RepositoryNode)children.get(i);

			// Collect folders that are expanded or contain such folders
			RepositoryFolder folder = child.getFolder();
			if (folder != null) {
				boolean childrenChanged = collectChanged(child, changed);
				if (childrenChanged || folder.isExpanded()) {
					changed.add(child);
					nodeChanged = true;
				}
			}
		}

		return nodeChanged;
	}

	/** Finds the node of the given repository or folder */
	@NotNull
	RepositoryNode findItem(@NotNull RepositoryItem item) {
		// Breadth-first from rootNode, descending only into folder nodes. A Repository2 is matched
		// by identity against each child's repository; anything else must be a RepositoryFolder
		// (asserted) and is matched against the child's folder. Never returns null: an item
		// without a node ends in ConsistencyException.
		List queue = new LinkedList();
		queue.add(rootNode);

		while (queue.size() > 0) {
			RepositoryNode node = (RepositoryNode)queue.remove(0);
			List childNodes = node.getChildren();
			for (Iterator it = childNodes.iterator(); it.hasNext();) {
				RepositoryNode childNode = (RepositoryNode)it.next();
				RepositoryFolder childFolder = childNode.getFolder();

				if (item instanceof Repository2) {
					if (childNode.getRepository() == item) {
						return childNode;
					}
				} else {
					Assertions.check(item instanceof RepositoryFolder);

					if (childFolder == item) {
						return childNode;
					}
				}

				if (childFolder != null) {
					// Iterate over nodes of folders
					queue.add(childNode);
				}
			}
		}

		throw new ConsistencyException("Item not found " + item);
	}

	/**
	 * Keeps only nodes that have an item under the current root, in the collection's iteration
	 * order; each lookup is a full scan, so n nodes over m items cost up to n*m comparisons.
	 */
	@SuppressWarnings({"unchecked"})
	private List toItems(Collection nodes) {
		List items = new ArrayList(nodes.size());
		for (Iterator itt = nodes.iterator(); itt.hasNext();) {
			RepositoryNode node = (RepositoryNode)itt.next();
			TreeItemNode child = itemFor(node);
			if (child == null) {
				continue;
			}
			items.add(child);
		}
		return items;
	}

	/**
	 * Walks the remembered path from its deepest node upward, selects the first node that still
	 * has an item, then stops. For a path [root, F, R] where R vanished after the root change, F
	 * is selected; if that item is already selected nothing changes.
	 */
	private void selectLast(@Nullable List paths) {
		if (paths == null) {
			return;
		}
		for (int i = paths.size() - 1; i >= 0; --i) {
			RepositoryNode node = (RepositoryNode)paths.get(i);
			TreeItemNode treeItem = itemFor(node);
			if (treeItem == null) {
				continue;
			}
			if (treeView.getSelectedItem() == treeItem) {
				break;
			}
			treeView.selectItem(treeItem);
			break;
		}
	}

	/**
	 * Full traversal from the current root comparing values by identity; the root must exist, so
	 * calling this with no root fails the assertion.
	 */
	@Nullable
	private TreeItemNode itemFor(RepositoryNode node) {
		TreeItemNode rootItem = (TreeItemNode)Assertions.notNull(getCurrentItem());
		for (Iterator itt = new TreeItemIterator(rootItem); itt.hasNext();) {
			TreeItemNode item = (TreeItemNode)itt.next();
			if (item.getValue() == node) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Returns the nodes along the single selected path, or null.
	 * @see #selectLast(java.util.List)
	 */
	@Nullable
	private List getSelectedPath() {
		// Only a single selection path is kept; with none or several, null is returned and
		// setRootNode restores no selection.
		List selection = treeView.getSelectionPaths();
		if (selection.size() != 1) {
			return null;
		}
		TreeItemPath path = (TreeItemPath)selection.get(0);
		List nodes = new ArrayList();
		for (int i = 0; i < path.getItemCount(); ++i) {
			TreeItemNode treeItem = (TreeItemNode)path.getItem(i);
			RepositoryNode node = (RepositoryNode)treeItem.getValue();
			nodes.add(node);
		}
		return nodes;
	}


	/**
	 * Every model gets the fixed default sort order.
	 */
	@NotNull
	private static TreeModel createModel(@NotNull NodeProvider treeProvider) {
		return new NodeTreeModel(treeProvider, defaultSortOrder);
	}
}
