package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * One page of the preferences dialog: its tab title, its controls, and the dialog's conventions
 * applied to them once they are made.
 */
public interface OptionsPanel {
    String getTitle();

    @NotNull
    Control createControl(@NotNull Composite parent);

    /** Runs after {@link #createControl}: the page hands its controls to the dialog's context. */
    void apply(@NotNull PanelContext settings);
}
