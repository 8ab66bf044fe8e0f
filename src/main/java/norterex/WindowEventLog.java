package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The event log of a repository window: what its commands logged, by key name (e.g. the refs a
 * push sent), for as long as the window is open.
 */
public final class WindowEventLog implements EventLog {
    private final Map<String, List<Object>> entries = new LinkedHashMap<>();

    public synchronized void add(@NotNull String keyName, @NotNull Object entry) {
        entries.computeIfAbsent(keyName, key -> new ArrayList<>()).add(entry);
    }

    @NotNull
    @Override
    public synchronized Collection find(@NotNull String keyName) {
        return new ArrayList<>(entries.getOrDefault(keyName, List.of()));
    }
}
