package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The app's repository selection as the log windows see it: each window's task queue listens
 * while the window is open.
 */
public final class RepositorySelectionModel {
    private final List<Options> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull Options listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Options listener) {
        listeners.remove(listener);
    }
}
