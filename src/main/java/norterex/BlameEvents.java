package norterex;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The change events of the Investigate view's {@link BlameModel}: the model fires a topic with the
 * names of what changed; each listener hears the names it registered for.
 */
public final class BlameEvents {
    private record Registration(Consumer<Set<String>> listener, Set<String> names) {
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    /** The listener is told the fired names among the given ones, when there is at least one. */
    public void addListener(@NotNull Consumer<Set<String>> listener, @NotNull String[] names) {
        registrations.add(new Registration(listener, Set.of(names)));
    }

    /** Tells the listeners of the topic or of one of the changes. */
    public void fire(@NotNull String topic, @NotNull String... changes) {
        final Set<String> fired = new LinkedHashSet<>(Arrays.asList(changes));
        fired.add(topic);
        for (Registration registration : registrations) {
            final Set<String> heard = new LinkedHashSet<>(fired);
            heard.retainAll(registration.names());
            if (!heard.isEmpty()) {
                registration.listener().accept(heard);
            }
        }
    }
}
