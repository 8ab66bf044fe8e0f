package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a drop menu in two steps: the items are worked out in the background (they may read the
 * repository), then the menu is shown on the UI thread.
 */
public final class DropMenuService {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.log.drop");

    /** The background step of a drop menu; returns the UI step that shows it. */
    @FunctionalInterface
    public interface MenuTask {
        @NotNull
        UiStep prepare(@NotNull ClientFactory clients, @NotNull ProgressDialog progress, @NotNull CommitFilter cancel,
                       @NotNull UiContext ui) throws GitException;
    }

    /** The UI-thread step of a drop menu. */
    @FunctionalInterface
    public interface UiStep {
        void run(@NotNull UiContext ui);
    }

    @NotNull
    private final ClientFactory clients;
    @NotNull
    private final Executor executor;
    @NotNull
    private final Display display;
    @NotNull
    private final UiContext ui;

    public DropMenuService(@NotNull ClientFactory clients, @NotNull Executor executor, @NotNull Display display,
                           @NotNull UiContext ui) {
        this.clients = clients;
        this.executor = executor;
        this.display = display;
        this.ui = ui;
    }

    /** Runs the task in the background and its UI step on the UI thread. */
    public void showMenu(@NotNull MenuTask task) {
        executor.execute(() -> {
            final UiStep step;
            try {
                step = task.prepare(clients, ProgressDialog.HIDDEN, CommitFilter.DEFAULT, ui);
            } catch (GitException e) {
                LOG.warn("Drop menu failed: " + e.getMessage());
                return;
            }
            if (!display.isDisposed()) {
                display.asyncExec(() -> step.run(ui));
            }
        });
    }
}
