package norterex;

/**
 * A cell of a node graph that a {@link StyleSource} styles.
 */
interface GraphCell {
}
