package norterex;

/**
 * The mouse resting over a graph table row: the point on the canvas and the row's index.
 */
public record HoverEvent(int x, int y, int rowIndex) {
}
