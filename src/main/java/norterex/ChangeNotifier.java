package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list of {@link StoreListener}s that are all told when the owner fires a change. Listeners may
 * be added or removed while a change is fired.
 */
public final class ChangeNotifier {
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull StoreListener listener) {
        listeners.add(listener);
    }

    public void add(@NotNull StoreListener listener) {
        addListener(listener);
    }

    public void removeListener(@NotNull StoreListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener that the source changed. */
    public void notifyChanged(@Nullable Object source) {
        for (StoreListener listener : listeners) {
            listener.notifyChanged(source);
        }
    }

    public void fire(@Nullable Object source) {
        notifyChanged(source);
    }

    public void fireChanged(@Nullable Object source) {
        notifyChanged(source);
    }

    public void notify(@Nullable Object source) {
        notifyChanged(source);
    }
}
