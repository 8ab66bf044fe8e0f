package norterex;

/**
 * Where a context menu is opened.
 */
public interface MenuContext {
}
