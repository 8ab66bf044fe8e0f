package norterex;

/**
 * One selected item of a view, e.g. a dragged ref or commit.
 */
public interface SelectionItem {

    /** The object selected: a {@link RefEntry}, a {@link Commit}, or "HEAD". */
    Object getValue();
}
