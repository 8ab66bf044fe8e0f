package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The stashes of a repository window's repositories: read from the repository's stash list, and
 * a change notice for the views after an action saved, applied or dropped one.
 */
public final class StashStore {
    @NotNull
    private final ClientFactory clients;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public StashStore(@NotNull ClientFactory clients) {
        this.clients = clients;
    }

    /** The stashes of the repository, newest first. */
    @NotNull
    public List<Graft> getStashes(@NotNull GitEnvironment root) {
        try (ClientEnvironment env = clients.createClientEnvironment(root)) {
            return new ArrayList<>(env.getStashService().list());
        }
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Runnable listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the stashes changed. */
    public void fireChanged() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
