package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * What the dialog hosting an options page applies to the page's controls once they are laid out:
 * the dialog's minimum width of buttons and fields.
 */
public interface PanelContext {
    void apply(@NotNull Control control);
}
