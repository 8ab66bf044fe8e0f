package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Tells listeners when settings change, by key: a listener added for "settings.preferences" hears
 * of every changed key at or under it ("settings.preferences.textcomponents").
 */
public final class SelectionContext {
    private final List<Registration> registrations = new ArrayList<>();

    public synchronized void addListener(@NotNull String key, @NotNull SettingsListener listener) {
        registrations.add(new Registration(key, listener));
    }

    public void addChangeListener(@NotNull String key, @NotNull SettingsListener listener) {
        addListener(key, listener);
    }

    /**
     * Removes the listener under every key it was added for.
     */
    public synchronized void removeListener(@NotNull SettingsListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    /**
     * Tells each listener the changed keys at or under its key; a listener added for several of
     * them hears once per key it was added for.
     */
    public void fireChanged(@NotNull Set<String> keys) {
        final List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(registrations);
        }
        for (Registration registration : current) {
            final Set<String> matching = new HashSet<>();
            for (String key : keys) {
                if (key.equals(registration.key) || key.startsWith(registration.key + ".")) {
                    matching.add(key);
                }
            }
            if (!matching.isEmpty()) {
                registration.listener.settingsChanged(matching);
            }
        }
    }

    private record Registration(@NotNull String key, @NotNull SettingsListener listener) {
    }
}
