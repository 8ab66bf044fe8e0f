package norterex;

/**
 * A comment row of the diff preview that a review provider renders, paints and offers actions
 * for.
 */
public interface RenderItem {
}
