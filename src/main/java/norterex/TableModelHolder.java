package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The shells whose cursor shows the state of a window's work, and the handlers that set it.
 */
public final class TableModelHolder {
    private final List<Shell> shells = new ArrayList<>();

    /**
     * The shell's cursor follows the handlers from now on, until the shell is disposed.
     */
    public void addListener(@NotNull Shell shell) {
        shells.add(shell);
        shell.addDisposeListener(event -> shells.remove(shell));
    }

    /**
     * A handler showing the system cursor busyCursor (an SWT.CURSOR_ constant) once a busy
     * state has lasted delayMillis, so short tasks do not make the cursor flicker. While
     * selecting, the hand cursor is shown instead.
     */
    @NotNull
    public SelectionHandler create(int busyCursor, int delayMillis) {
        return new CursorHandler(busyCursor, delayMillis);
    }

    private void setCursor(int cursor) {
        for (Shell shell : shells) {
            if (!shell.isDisposed()) {
                Cursor systemCursor = cursor == SWT.NONE ? null : shell.getDisplay().getSystemCursor(cursor);
                shell.setCursor(systemCursor);
            }
        }
    }

    private final class CursorHandler implements SelectionHandler {
        private final int busyCursor;
        private final int delayMillis;
        private boolean busy;
        private boolean busyShown;
        private boolean selecting;
        @Nullable
        private Runnable pending;

        CursorHandler(int busyCursor, int delayMillis) {
            this.busyCursor = busyCursor;
            this.delayMillis = delayMillis;
        }

        @Override
        public void setBusy(boolean busy) {
            if (this.busy == busy) {
                return;
            }
            this.busy = busy;
            busyShown = false;
            if (busy && !shells.isEmpty()) {
                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        if (pending == this) {
                            pending = null;
                            busyShown = true;
                            update();
                        }
                    }
                };
                pending = show;
                shells.get(0).getDisplay().timerExec(delayMillis, show);
            } else {
                pending = null;
                update();
            }
        }

        @Override
        public void setSelecting(boolean selecting) {
            if (this.selecting != selecting) {
                this.selecting = selecting;
                update();
            }
        }

        private void update() {
            setCursor(busyShown ? busyCursor : selecting ? SWT.CURSOR_HAND : SWT.NONE);
        }
    }
}
