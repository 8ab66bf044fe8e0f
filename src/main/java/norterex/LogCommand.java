package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A named channel of the message queue that shows one window's repository problems; closing it
 * hides what it still shows.
 */
public final class LogCommand implements NotificationSink, AutoCloseable {
    private final String name;
    private final List<RepositoryProblem> shown = new ArrayList<>();

    LogCommand(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public synchronized void show(@NotNull RepositoryProblem problem) {
        if (!shown.contains(problem)) {
            shown.add(problem);
        }
    }

    @Override
    public synchronized void hide(@NotNull RepositoryProblem problem) {
        shown.remove(problem);
    }

    @NotNull
    public synchronized List<RepositoryProblem> getShown() {
        return new ArrayList<>(shown);
    }

    @Override
    public synchronized void close() {
        shown.clear();
    }
}
