package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Controller of the Debug Log pane: records the window events that are written to the debug log,
 * so the pane lists them beside the log file.
 */
public final class DebugLogController {
    private final List<String> entries = new ArrayList<>();

    /**
     * Writes that the window of uiContext was opened to the given logger and the pane's entries.
     */
    public synchronized void log(@NotNull Logger2 logger, @NotNull UiContext uiContext) {
        final String entry = "Window opened: " + uiContext;
        logger.debug(entry);
        entries.add(entry);
    }

    /**
     * The Debug Log pane: the entries recorded so far, read-only.
     */
    @NotNull
    public Pane createPane(@NotNull String id, @NotNull PaneRegistry registry) {
        return new Pane(id, "Debug Log", registry) {
            @Override
            @NotNull
            protected org.eclipse.swt.widgets.Control createControl(@NotNull org.eclipse.swt.widgets.Composite parent) {
                final org.eclipse.swt.widgets.Text text = new org.eclipse.swt.widgets.Text(parent, org.eclipse.swt.SWT.MULTI | org.eclipse.swt.SWT.READ_ONLY | org.eclipse.swt.SWT.V_SCROLL | org.eclipse.swt.SWT.H_SCROLL);
                synchronized (DebugLogController.this) {
                    text.setText(String.join(System.lineSeparator(), entries));
                }
                return text;
            }
        };
    }
}
