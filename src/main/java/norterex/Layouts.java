package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Small SWT layout helpers: measuring controls (honouring a preferred size set with
 * setPreferredSize), placing them in an area and giving them grid layout data.
 */
public final class Layouts {

    /** Control data key under which setPreferredSize stores the size. */
    private static final String PREFERRED_SIZE = "norterex.preferredSize";

    private Layouts() {
    }

    /**
     * Sets the size that computeSize, measure and getPreferredSize report for the control, and
     * the size hints of its grid layout data.
     */
    public static void setPreferredSize(@NotNull Control control, @NotNull Point size) {
        control.setData(PREFERRED_SIZE, new Point(size.x, size.y));
        final GridData data = new GridData();
        data.widthHint = size.x;
        data.heightHint = size.y;
        control.setLayoutData(data);
    }

    @NotNull
    public static Point getPreferredSize(@NotNull Control control) {
        return computeSize(control, false);
    }

    /** The preferred size set for the control, else its default computed size. */
    @NotNull
    public static Point computeSize(@NotNull Control control, boolean flushCache) {
        final Object preferred = control.getData(PREFERRED_SIZE);
        if (preferred instanceof Point) {
            final Point size = (Point) preferred;
            return new Point(size.x, size.y);
        }
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
    }

    @NotNull
    public static Point measure(@NotNull Control control, boolean changed) {
        return computeSize(control, changed);
    }

    public static void setBounds(int x, int y, int width, int height, @NotNull Control control) {
        control.setBounds(x, y, width, height);
    }

    /**
     * Places a control of the given size in the area (x, y, areaWidth, areaHeight). A filled
     * direction takes the whole area; otherwise the control keeps its size (cut to the area when
     * clipped) and is centered.
     */
    public static void place(@NotNull Control control, int width, int height, int x, int y, int areaWidth, int areaHeight,
                             boolean fillHorizontal, boolean fillVertical, boolean clipHorizontal, boolean clipVertical) {
        int w = fillHorizontal ? areaWidth : clipHorizontal ? Math.min(width, areaWidth) : width;
        int h = fillVertical ? areaHeight : clipVertical ? Math.min(height, areaHeight) : height;
        control.setBounds(x + (areaWidth - w) / 2, y + (areaHeight - h) / 2, w, h);
    }

    /** Fixes the label's preferred size to what it needs for its current text or image. */
    public static void prepareLabel(@NotNull Label label) {
        setPreferredSize(label, label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /** A composite with a one-column grid layout without margins. */
    @NotNull
    public static Composite createComposite(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return composite;
    }

    /** Lets the control fill its grid cell in both directions. */
    public static void fill(@NotNull Control control) {
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /** Lets the control take the full width of its grid cell. */
    public static void configure(@NotNull Control control) {
        control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /** Fills the commit list of a dialog with the recent commits of the repository at the path. */
    @NotNull
    public static DialogViewServices wire(@NotNull EditorView view, @NotNull java.nio.file.Path repositoryPath, @NotNull DisplayProxy display) {
        return new DialogViewServices(view, repositoryPath, display);
    }

    /** The description of a pane that sets none of its own: empty. */
    @NotNull
    public static String defaults() {
        return "";
    }
}
