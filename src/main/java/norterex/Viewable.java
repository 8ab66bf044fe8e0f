package norterex;

/**
 * A view of the repository context that can be shown (the details view).
 */
public interface Viewable {
}
