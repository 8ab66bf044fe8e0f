package norterex;

/**
 * How a contributed menu is shown; with compact set, contributions go into a sub-menu.
 */
public interface MenuOptions {
    boolean isCompact();
}
