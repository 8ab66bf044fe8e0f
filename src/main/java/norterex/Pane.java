package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * One pane of the log window (Branches, Graph, Files, Output...), shown as a tab of a
 * {@link TabHost}. Every pane is created with the window's {@link PaneRegistry}.
 */
public abstract class Pane {
    @NotNull
    private final String id;
    @NotNull
    private final String title;

    protected Pane(@NotNull String id, @NotNull String title, @NotNull PaneRegistry registry) {
        this.id = id;
        this.title = title;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    /**
     * Called once, when the pane is added to its host.
     */
    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    /**
     * Drops what the pane shows, for example when the repository is closed. Panes without own
     * content keep this no-op.
     */
    protected void clear() {
    }
}
