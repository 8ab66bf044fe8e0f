package norterex;

/**
 * Told about the changes of a list model.
 */
public interface ModelListener {
}
