package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controller of the Output pane: keeps the output lines of the program's commands, the
 * notification centre whose notices the pane lists too, and the window whose Output pane is shown.
 */
public final class OutputController {
    @Nullable
    private final PreferenceStore2 settings;
    @Nullable
    private final ViewContext2 preferences;
    private final List<String> lines = new ArrayList<>();
    @Nullable
    private MessageQueue messageQueue;
    @Nullable
    private UiContext shownIn;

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
                }
                return text;
            }
        };
    }
}
