/*
 * Tells visibility listeners when the support's shell is activated or deactivated, through one SWT
 * listener registered for both events and fanned out to every listener added. dispose empties the
 * listener list and detaches from the shell unless it is already disposed.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The pane of a tool window's tabs as seen from outside: tells its visibility listeners when the
 * window is activated and deactivated, until disposed.
 */
public final class TabPane {
    /**
     * Copy-on-write, so adding listeners or clearing the list during a dispatch leaves the running
     * loop intact.
     */
    private final List<TabVisibilityListener> listeners = new CopyOnWriteArrayList<>();
    private final WindowTabSupport support;
    private final Listener activation;

    public TabPane(@NotNull ProgressDialog progress, @NotNull TabLayout layout, @NotNull WindowTabSupport support) {
        this.support = support;
        // Any type other than Activate counts as deactivation, which holds because only those two
        // events are registered.
        activation = event -> {
            for (TabVisibilityListener listener : listeners) {
                if (event.type == SWT.Activate) {
                    listener.onActivate();
                } else {
                    listener.onDeactivate();
                }
            }
        };
        Shell shell = support.getShell();
        shell.addListener(SWT.Activate, activation);
        shell.addListener(SWT.Deactivate, activation);
    }

    public void addVisibilityListener(@NotNull TabVisibilityListener listener) {
        listeners.add(listener);
    }

    public void dispose() {
        listeners.clear();
        Shell shell = support.getShell();
        // SWT widget calls throw on a disposed shell.
        if (!shell.isDisposed()) {
            shell.removeListener(SWT.Activate, activation);
            shell.removeListener(SWT.Deactivate, activation);
        }
    }
}
