package norterex;

/**
 * The view data of a list model, shared by the models it builds for its items.
 */
public interface ViewData {
}
