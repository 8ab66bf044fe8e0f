package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Base of a selection over a model root: tells its listeners after each refresh, and holds
 * whether the window is busy with a command, during which the selection's actions wait.
 */
public abstract class AbstractSelection {
    @NotNull
    private final Object root;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private boolean busy;

    protected AbstractSelection(@NotNull Object root) {
        this.root = root;
    }

    @NotNull
    public Object getRoot() {
        return root;
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Runnable listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the selection changed. */
    public void refresh() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /** A change of the busy state changes what the selection allows, so listeners are told. */
    public void setBusy(boolean busy) {
        if (this.busy == busy) {
            return;
        }
        this.busy = busy;
        refresh();
    }
}
