package norterex;

/**
 * Told when the columns of a graph table were shown or hidden.
 */
@FunctionalInterface
interface ColumnListener {
    void columnsChanged();
}
