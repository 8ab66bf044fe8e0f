package norterex;

/**
 * Loads the items of a list model.
 */
public interface ModelLoader {
}
