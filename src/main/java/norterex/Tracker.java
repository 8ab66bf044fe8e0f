package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks the commands run for one item of a repository, with a command runner of its own.
 */
public final class Tracker {
    private final Labelled item;
    private final boolean interactive;
    private final FileOps runner;

    private Tracker(@NotNull Labelled item, boolean interactive, @NotNull FileOps runner) {
        this.item = item;
        this.interactive = interactive;
        this.runner = runner;
    }

    @NotNull
    public static Tracker create(@NotNull Labelled item, boolean interactive, @NotNull FileOps runner) {
        return new Tracker(item, interactive, runner);
    }
}
