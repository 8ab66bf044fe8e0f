package norterex;

/**
 * Told which rows a table shows after it scrolled or resized.
 */
@FunctionalInterface
interface RowRangeListener {

    void rowsShown(int fromRow, int toRow);
}
