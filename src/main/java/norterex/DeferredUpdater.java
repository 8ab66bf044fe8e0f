package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Postpones view updates: scheduled runnables run together, in the order scheduled, on the
 * widget's UI thread delay milliseconds after the first of them, or at once on flush().
 */
final class DeferredUpdater extends Throttle {

    private final List<Runnable> queue = new ArrayList<>();

    DeferredUpdater(int delay, @NotNull Widget widget) {
        super(delay, false, widget);
    }

    /** May be called from any thread. */
    public void schedule(@NotNull Runnable update) {
        synchronized (queue) {
            queue.add(update);
        }
        requestUpdate();
    }

    /** Runs the scheduled updates now; on the UI thread only. */
    @Override
    public void flush() {
        final List<Runnable> updates;
        synchronized (queue) {
            updates = new ArrayList<>(queue);
            queue.clear();
        }
        for (Runnable update : updates) {
            update.run();
        }
    }
}
