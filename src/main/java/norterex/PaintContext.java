package norterex;

/**
 * Where a graph table row is painted: the top of the row on the canvas, the width of the canvas'
 * client area and the height of a row.
 */
public record PaintContext(int y, int width, int rowHeight) {
}
