package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the plain panels views and dialogs are built from: composites with a one-column grid
 * layout.
 */
public final class Panels {

    private Panels() {
    }

    /** A composite with a one-column grid layout without margins. */
    @NotNull
    public static Composite createComposite(@NotNull Composite parent) {
        return Layouts.createComposite(parent);
    }

    /** A composite with a one-column grid layout without margins. */
    @NotNull
    public static Composite create(@NotNull Composite parent) {
        return Layouts.createComposite(parent);
    }

    /** A composite with a one-column grid layout without margins, filling its parent's cell. */
    @NotNull
    public static Composite createPanel(@NotNull Composite parent) {
        final Composite panel = Layouts.createComposite(parent);
        Layouts.fill(panel);
        return panel;
    }

    /** A styled text taking the full width of its grid cell. */
    @NotNull
    public static StyledText createStyledText(@NotNull Composite parent, int style) {
        final StyledText text = new StyledText(parent, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }
}
