package norterex;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out the children of a composite in rows of one column, each control with a placement
 * (fill, bottom or a plain row).
 */
public final class LayoutBuilder {
    private final Composite composite;
    private final GridLayout layout;

    private LayoutBuilder(@NotNull Composite composite) {
        this.composite = composite;
        layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
    }

    @NotNull
    public static LayoutBuilder create(@NotNull Composite composite) {
        return new LayoutBuilder(composite);
    }

    /**
     * Rows touch each other: no spacing between them.
     */
    public void fillRows() {
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
    }

    public void addMargins() {
        layout.marginWidth = 5;
        layout.marginHeight = 5;
    }

    /**
     * Grows in both directions.
     */
    @NotNull
    public Placement fill() {
        return Placement.FILL;
    }

    /**
     * Takes the full width at the bottom, with its preferred height.
     */
    @NotNull
    public Placement bottom() {
        return Placement.BOTTOM;
    }

    /**
     * Takes the full width with its preferred height.
     */
    @NotNull
    public Placement row() {
        return Placement.ROW;
    }

    public void add(@NotNull Control control, @NotNull Placement placement, int indent) {
        add(control, placement, indent, placement == Placement.FILL, placement == Placement.FILL, true, true);
    }

    /**
     * The flags say whether the control grabs extra width and height and whether it fills its cell
     * horizontally and vertically.
     */
    public void add(@NotNull Control control, @NotNull Placement placement, int indent, boolean grabWidth, boolean grabHeight, boolean fillWidth, boolean fillHeight) {
        GridData data = new GridData(fillWidth ? GridData.FILL : GridData.BEGINNING, placement == Placement.BOTTOM ? GridData.END : fillHeight ? GridData.FILL : GridData.CENTER, grabWidth, grabHeight);
        data.horizontalIndent = indent;
        control.setLayoutData(data);
    }

    /**
     * Where a control sits in its row.
     */
    public enum Placement {
        FILL, BOTTOM, ROW
    }
}
