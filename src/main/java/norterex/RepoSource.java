package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The app's record of changes in its repositories: the background services report a changed
 * repository root here, and listeners (windows, actions) learn of it.
 */
public final class RepoSource {
    private final Map<Path, Long> lastChange = new ConcurrentHashMap<>();
    private final List<Consumer<Path>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull Consumer<Path> listener) {
        listeners.add(listener);
    }

    /**
     * Records a change below the repository root now and tells the listeners.
     */
    public void changed(@NotNull Path root) {
        lastChange.put(root, System.currentTimeMillis());
        for (Consumer<Path> listener : listeners) {
            listener.accept(root);
        }
    }

    /**
     * The time of the last reported change below the root, or null when none was reported.
     */
    @Nullable
    public Long getLastChange(@NotNull Path root) {
        return lastChange.get(root);
    }
}
