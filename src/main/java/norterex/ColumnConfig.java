package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Log table settings kept in the preferences: auto-scroll to new commits, and a one-shot flag
 * that keeps the table position over the next refresh.
 */
public class ColumnConfig {
    private static final String AUTO_SCROLL_KEY = "log.autoScroll";

    @NotNull
    private final PreferenceStore store;
    private final boolean autoScrollDefault;
    private final List<Consumer<ColumnConfig>> listeners = new CopyOnWriteArrayList<>();
    private boolean keepPosition;

    public ColumnConfig(@NotNull PreferenceStore store, boolean autoScrollDefault) {
        this.store = store;
        this.autoScrollDefault = autoScrollDefault;
    }

    public boolean isAutoScroll() {
        return store.getBoolean(AUTO_SCROLL_KEY, autoScrollDefault);
    }

    /**
     * Returns whether the position is to be kept and clears the flag.
     */
    public synchronized boolean consumeKeepPosition() {
        boolean result = keepPosition;
        keepPosition = false;
        return result;
    }

    public void addListener(@NotNull Consumer<ColumnConfig> listener) {
        listeners.add(listener);
    }
}
