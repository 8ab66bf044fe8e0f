package norterex;

import org.eclipse.jgit.lib.ProgressMonitor;
import org.jetbrains.annotations.NotNull;

/**
 * Passes the progress of a JGit command on to a {@link ProgressDialog}: the task title as text,
 * the work done of the task as value.
 */
public final class ProgressEventAdapter implements ProgressMonitor {
    @NotNull
    private final ProgressDialog dialog;
    private int total;
    private int done;

    public ProgressEventAdapter(@NotNull ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void start(int totalTasks) {
    }

    @Override
    public void beginTask(String title, int totalWork) {
        total = totalWork;
        done = 0;
        dialog.setText(title);
    }

    @Override
    public void update(int completed) {
        done += completed;
        if (total > 0) {
            dialog.update(done, total);
        }
    }

    @Override
    public void endTask() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void showDuration(boolean enabled) {
    }
}
