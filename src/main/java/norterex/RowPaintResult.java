package norterex;

/**
 * What painting a graph table row left behind: the x position where the row's text starts and
 * where the painted text ends.
 */
public record RowPaintResult(int textX, int textRight) {
}
