package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node of the commit graph: its commit id (null for an unresolved node), its level (row) and its
 * links to parent and child nodes, kept both ways, and the refs shown on it. A node stays external until it is initialized
 * with its data; parents outside the loaded range stay external.
 */
public abstract class Node extends ChildNode implements CommitKey {

	@Nullable
	private final CommitId id;

	private final boolean withCache;

	private int level = -1;

	private boolean initialized;

	private List<Node> parentNodes = new ArrayList<>(1);

	private final List<Node> childNodes = new ArrayList<>(1);

	private List refs = Collections.emptyList();

	protected Node(@Nullable CommitId id, boolean withCache) {
		this.id = id;
		this.withCache = withCache;
	}

	/**
	 * Copies level, initialized state, refs and links. Linked nodes are mapped through nodeMap (original
	 * to copy); links to nodes missing from the map are dropped.
	 */
	public static void copyNodeState(@NotNull Node orig, @NotNull Node copy, @NotNull Map nodeMap) {
		copy.level = orig.level;
		copy.refs = orig.refs;
		copy.initialized = orig.initialized;
		copy.parentNodes = new ArrayList<>(orig.parentNodes.size());
		for (Node parent : orig.parentNodes) {
			final Node mapped = (Node)nodeMap.get(parent);
			if (mapped != null) {
				copy.parentNodes.add(mapped);
			}
		}
		copy.childNodes.clear();
		for (Node child : orig.childNodes) {
			final Node mapped = (Node)nodeMap.get(child);
			if (mapped != null) {
				copy.childNodes.add(mapped);
			}
		}
	}

	@Nullable
	public CommitId getId() {
		return id;
	}

	@Nullable
	public CommitId getCommitId() {
		return id;
	}

	@Nullable
	public CommitId getResolvedId() {
		return id;
	}

	public boolean isWithCache() {
		return withCache;
	}

	public int getLevel() {
		return level;
	}

	/** The node's row in the node data, the same as its level; -1 while it has none. */
	public int getIndex() {
		return level;
	}

	protected void setLevel(int level) {
		this.level = level;
	}

	public boolean isInitialized() {
		return initialized;
	}

	protected void markInitialized() {
		initialized = true;
	}

	/**
	 * Ends init of a node whose data was just loaded.
	 */
	void finishInit() {
		Assertions.assertTrue(!initialized);
		markInitialized();
	}

	/**
	 * A node never initialized with its data, such as a parent beyond the loaded range.
	 */
	public boolean isExternal() {
		return !initialized;
	}

	@NotNull
	public List getParentNodes() {
		return Collections.unmodifiableList(parentNodes);
	}

	@NotNull
	public List getChildren() {
		return Collections.unmodifiableList(childNodes);
	}

	protected void addParent(Node parent) {
		parentNodes.add(parent);
		parent.childNodes.add(this);
	}

	/**
	 * Drops the child links; relinking rebuilds them from the parent links of the laid-out nodes.
	 */
	void clearChildren() {
		childNodes.clear();
	}

	void linkChild(Node child) {
		if (!childNodes.contains(child)) {
			childNodes.add(child);
		}
	}

	protected void removeParent(Node parent) {
		parentNodes.remove(parent);
		parent.childNodes.remove(this);
	}

	/**
	 * Sets the refs shown on this node (RefEntry objects, in display order).
	 */
	protected void setParents(List refs) {
		this.refs = List.copyOf(refs);
	}

	@NotNull
	public List getRefs() {
		return refs;
	}

	@Override
	protected void addParent(ChildNode parent) {
		addParent((Node)parent);
	}

	@Override
	protected void removeParent(ChildNode parent) {
		removeParent((Node)parent);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
