package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The open views of the window host in the order they were opened; listeners hear of each view
 * that is added or removed. Used on the UI thread.
 */
public final class ViewContainer {
    private final List<AppView> views = new ArrayList<>();
    private final List<ViewsListener> listeners = new ArrayList<>();

    @NotNull
    public List<AppView> getViews() {
        return new ArrayList<>(views);
    }

    public void addListener(@NotNull ViewsListener listener) {
        listeners.add(listener);
    }

    /**
     * Adds an open view; a window is removed again when its shell is disposed.
     */
    public void add(@NotNull AppView view) {
        ApplicationThread.assertUiThread();
        if (views.contains(view)) {
            return;
        }
        views.add(view);
        if (view instanceof AppFrame) {
            ((AppFrame) view).getShell().addDisposeListener(e -> remove(view));
        }
        for (ViewsListener listener : new ArrayList<>(listeners)) {
            listener.viewAdded(view);
        }
    }

    public void remove(@NotNull AppView view) {
        if (!views.remove(view)) {
            return;
        }
        for (ViewsListener listener : new ArrayList<>(listeners)) {
            listener.viewRemoved(view, views.isEmpty());
        }
    }
}
