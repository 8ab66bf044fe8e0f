package norterex;

import org.eclipse.swt.layout.GridLayout;

/**
 * The layout of a dialog's button bar: one row, a column per button.
 */
public final class DialogLayout {
    final GridLayout grid = new GridLayout(0, false);

    void addColumn() {
        grid.numColumns++;
    }
}
