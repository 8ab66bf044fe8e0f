package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The window layout preferences views place their panes with.
 */
public interface Workbench {

    /** Where the focus of the views is tracked: the display. */
    @NotNull
    default Display getFocusRoot() {
        return Display.getDefault();
    }
}
