package norterex;

/**
 * Told that a table's selection changed.
 */
@FunctionalInterface
public interface SelectionChangeListener {

    void selectionChanged();
}
