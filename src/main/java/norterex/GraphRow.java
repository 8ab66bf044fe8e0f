package norterex;

/**
 * A row of a graph table: a node of the commit graph.
 */
public interface GraphRow extends TreeRow {
}
