package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the branch views run their refresh jobs: on the window's task queue, after the work
 * already queued there (such as the graph's reload after a change), so a job reads what that
 * work wrote.
 */
public final class Hooks {
    private static final Hooks DEFAULT = new Hooks();

    @NotNull
    public static Hooks getDefault() {
        return DEFAULT;
    }

    public void run(@NotNull Task job, @NotNull TaskGroup queue) {
        queue.submit(job);
    }
}
