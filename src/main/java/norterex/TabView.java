package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tab of a repository window: the repository environment it shows, its view handle, the
 * tracker of its background work, how it matches files and its position among the tabs.
 */
public final class TabView {
    private final GitEnvironment environment;
    private final ViewHandle viewHandle;
    private final ProgressTracker tracker;
    private final MatchConfig matchConfig;
    private final int index;

    public TabView(@NotNull GitEnvironment environment, @NotNull ViewHandle viewHandle, @NotNull ProgressTracker tracker,
            @NotNull MatchConfig matchConfig, int index) {
        this.environment = environment;
        this.viewHandle = viewHandle;
        this.tracker = tracker;
        this.matchConfig = matchConfig;
        this.index = index;
    }
}
