/*
 * Keeps the names of running tasks under the object's lock and mirrors them into a small SWT tool
 * window. add and remove change the list from any thread and then schedule a refresh on the UI
 * thread. The shell and list widget are touched only inside UI-thread runnables.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The background tasks running now (fetches, status refreshes), and the small window that lists
 * them.
 */
public final class BackgroundTasks {
    private final List<String> running = new ArrayList<>();
    private Shell shell;
    private org.eclipse.swt.widgets.List list;

    public synchronized void add(@NotNull String name) {
        // Duplicates are allowed, and remove takes out only the first equal name, so a name added
        // twice stays listed until removed twice.
        running.add(name);
        ApplicationThread.asyncExec(this::refresh);
    }

    public synchronized void remove(@NotNull String name) {
        running.remove(name);
        ApplicationThread.asyncExec(this::refresh);
    }

    @NotNull
    public synchronized List<String> getRunning() {
        // A copy, so refresh can read it on the UI thread while other threads keep changing the
        // list.
        return new ArrayList<>(running);
    }

    /**
     * Opens the list window on the UI thread (or brings it up); activate gives it the focus.
     */
    public void show(boolean activate, @NotNull UiContext uiContext) {
        ApplicationThread.asyncExec(() -> {
            // A closed window is disposed, so it is built again here.
            if (shell == null || shell.isDisposed()) {
                shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM | SWT.TOOL);
                shell.setText("Background Tasks");
                shell.setLayout(new FillLayout());
                list = new org.eclipse.swt.widgets.List(shell, SWT.V_SCROLL);
                shell.setSize(360, 200);
            }
            refresh();
            if (activate) {
                // open also brings the shell to the front and focuses it; setVisible only shows
                // it.
                shell.open();
            } else {
                shell.setVisible(true);
            }
        });
    }

    private void refresh() {
        // Refreshes can arrive before the window exists or after it is closed; then there is
        // nothing to update.
        if (list != null && !list.isDisposed()) {
            list.setItems(getRunning().toArray(new String[0]));
        }
    }
}
