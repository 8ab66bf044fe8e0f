package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A widget made of several controls, placed in a layout through its outer control.
 */
public interface ControlWrapper {

    @NotNull
    Control getControl();
}
