package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs refreshes of text viewers on the UI thread after the current event, so several changes in
 * a row are painted once.
 */
public final class UiUpdater {
    private final Display display;

    public UiUpdater(@NotNull Display display) {
        this.display = display;
    }

    public void schedule(@NotNull Runnable update) {
        if (!display.isDisposed()) {
            display.asyncExec(update);
        }
    }
}
