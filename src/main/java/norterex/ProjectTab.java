package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The part of a window that shows the views of one repository; views build their controls in its
 * composite.
 */
public interface ProjectTab {
    @NotNull
    Composite getComposite();
}
