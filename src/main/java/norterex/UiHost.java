package norterex;

/**
 * The user-interface side of a repository context.
 */
public interface UiHost {
}
