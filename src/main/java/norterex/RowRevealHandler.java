package norterex;

/**
 * Brings a row found by a table search into view.
 */
interface RowRevealHandler<T extends TableRow> {

    boolean canReveal(T row);

    /** Shows the row; selected also selects it, keeping the focused row selected. */
    void reveal(T row, boolean selected);
}
