package norterex;

/**
 * A label painted beside a node of the commit graph, such as a ref label; a {@link ColorScheme}
 * picks its color.
 */
public interface GraphLabel {
}
