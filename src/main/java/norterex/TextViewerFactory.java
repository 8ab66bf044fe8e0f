package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * What text viewers are made with: their fonts and the selection they share.
 */
public interface TextViewerFactory {

    @NotNull
    ContentFactory createContentFactory(@NotNull Display display);

    @NotNull
    SelectionManager getSelectionManager();
}
