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
    /** The Debug Log pane's text, once made. */
    private org.eclipse.swt.widgets.Text text;

    /**
     * Writes that the window of uiContext was opened to the given logger and the pane's entries.
     */
    public void log(@NotNull Logger2 logger, @NotNull UiContext uiContext) {
        log(logger, "Window opened: " + uiContext);
    }

    /**
     * Writes the entry to the given logger, the pane's entries and the pane, once made; from any
     * thread.
     */
    public void log(@NotNull Logger2 logger, @NotNull String entry) {
        logger.debug(entry);
        final org.eclipse.swt.widgets.Text shown;
        synchronized (this) {
            entries.add(entry);
            shown = text;
        }
        OutputController.appendTo(shown, entry);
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
                    DebugLogController.this.text = text;
                }
                return text;
            }
        };
    }
}
