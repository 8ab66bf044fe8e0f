package norterex;

/**
 * A graph node that can be linked under parent nodes. Subclasses route the generic node type to
 * their own overloads.
 */
public abstract class ChildNode {

	protected abstract void addParent(ChildNode parent);

	protected abstract void removeParent(ChildNode parent);
}
