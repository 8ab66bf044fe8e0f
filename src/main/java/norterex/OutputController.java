package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controller of the Output pane: keeps the output lines of the program's commands, the
 * notification centre whose notices the pane lists too, and the window whose Output pane is shown.
 * As the feedback of a window's git jobs, it adds what their commands print.
 */
public final class OutputController implements ProgressMonitor2 {
    @Nullable
    private final PreferenceStore2 settings;
    @Nullable
    private final ViewContext2 preferences;
    private final List<String> lines = new ArrayList<>();
    @Nullable
    private MessageQueue messageQueue;
    @Nullable
    private UiContext shownIn;
    /** The Output pane's text, once made. */
    @Nullable
    private org.eclipse.swt.widgets.Text text;

    public OutputController(@NotNull PreferenceStore2 settings) {
        this.settings = settings;
        this.preferences = null;
    }

    /**
     * The Output pane of one log window, over that window's stored preferences.
     */
    public OutputController(@NotNull ViewContext2 preferences) {
        this.settings = null;
        this.preferences = preferences;
    }

    public void attach(@NotNull MessageQueue messageQueue) {
        this.messageQueue = messageQueue;
    }

    public synchronized void clear() {
        lines.clear();
    }

    /**
     * Keeps the line and adds it to the Output pane, once made; from any thread.
     */
    public void append(@NotNull String line) {
        final org.eclipse.swt.widgets.Text shown;
        synchronized (this) {
            lines.add(line);
            shown = text;
        }
        appendTo(shown, line);
    }

    /** Adds the line to the pane's text, once made, on the UI thread. */
    static void appendTo(@Nullable org.eclipse.swt.widgets.Text shown, @NotNull String line) {
        if (shown != null) {
            ApplicationThread.asyncExec(() -> {
                if (!shown.isDisposed()) {
                    shown.append((shown.getCharCount() > 0 ? System.lineSeparator() : "") + line);
                }
            });
        }
    }

    @Override
    public void info(@NotNull String message) {
        append(message);
    }

    @Override
    public void log(@NotNull String message) {
        append(message);
    }

    @Override
    public void warning(@NotNull String message) {
        append(message);
    }

    @Override
    public void showWarning(@NotNull String message) {
        append(message);
    }

    /**
     * Shows the Output pane in the given window; only one window shows it at a time.
     */
    public void show(@NotNull UiContext uiContext) {
        shownIn = uiContext;
    }

    /**
     * The Output pane: the lines kept so far, read-only.
     */
    @NotNull
    public Pane createPane(@NotNull String id, @NotNull PaneRegistry registry) {
        return new Pane(id, "Output", registry) {
            @Override
            @NotNull
            protected org.eclipse.swt.widgets.Control createControl(@NotNull org.eclipse.swt.widgets.Composite parent) {
                final org.eclipse.swt.widgets.Text text = new org.eclipse.swt.widgets.Text(parent, org.eclipse.swt.SWT.MULTI | org.eclipse.swt.SWT.READ_ONLY | org.eclipse.swt.SWT.V_SCROLL | org.eclipse.swt.SWT.H_SCROLL);
                synchronized (OutputController.this) {
                    text.setText(String.join(System.lineSeparator(), lines));
                    OutputController.this.text = text;
                }
                return text;
            }
        };
    }
}
