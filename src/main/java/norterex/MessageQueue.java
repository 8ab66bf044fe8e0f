package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The notification centre: holds the start-up notices to show. The states map (kept with the
 * settings) remembers per notice id until when it is hidden: postponed until a time, or for good.
 */
public final class MessageQueue implements ProblemContext {
    /** State for setTaskState: the notice is no longer needed and is removed. */
    public static final int DONE = 0;
    /** State for setTaskState: the user dismissed the notice for good. */
    public static final int DISMISSED = 1;

    private static final long NEVER = Long.MAX_VALUE;

    private final Map<String, Long> states;
    private final List<StartupTask> tasks = new ArrayList<>();

    public MessageQueue(@NotNull Map<String, Long> states) {
        this.states = states;
    }

    /**
     * Queues the notice unless it is dismissed or postponed; a notice with the same id is
     * replaced.
     */
    public synchronized void add(@NotNull StartupTask task) {
        Long hiddenUntil = states.get(task.getId());
        if (hiddenUntil != null && hiddenUntil > System.currentTimeMillis()) {
            return;
        }
        tasks.removeIf(t -> t.getId().equals(task.getId()));
        tasks.add(task);
    }

    @NotNull
    public synchronized List<StartupTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    /**
     * Removes the notice; DISMISSED also hides it for good when it offers "don't show again".
     */
    public synchronized void setTaskState(@NotNull StartupTask task, int state) {
        tasks.remove(task);
        if (state == DISMISSED && task.isOfferDontShowAgain()) {
            states.put(task.getId(), NEVER);
        } else if (state == DONE) {
            states.remove(task.getId());
        }
    }

    /**
     * Removes the notice and hides it for the given number of days.
     */
    public synchronized void postpone(@NotNull StartupTask task, int days) {
        tasks.remove(task);
        states.put(task.getId(), System.currentTimeMillis() + days * 24L * 60 * 60 * 1000);
    }

    /**
     * A new channel for one window's problems, named by the window's part (e.g. "git-log").
     */
    @NotNull
    public LogCommand getChild(@NotNull String name) {
        return new LogCommand(name);
    }

    /**
     * Whether the notice with the id was dismissed for good ("don't show again").
     */
    @Override
    public synchronized boolean isDismissed(@NotNull String id) {
        final Long hiddenUntil = states.get(id);
        return hiddenUntil != null && hiddenUntil == NEVER;
    }

    @Override
    public synchronized void setDismissed(@NotNull String id) {
        states.put(id, NEVER);
    }
}
