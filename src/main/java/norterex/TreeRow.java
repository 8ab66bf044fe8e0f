package norterex;

/**
 * A row of a tree table.
 */
public interface TreeRow extends TableRow {
}
