package norterex;

/**
 * Source of a view's selection.
 */
public interface SelectionProvider {
}
