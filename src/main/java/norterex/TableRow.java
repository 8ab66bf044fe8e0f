package norterex;

/**
 * A row of a table control.
 */
public interface TableRow {
}
