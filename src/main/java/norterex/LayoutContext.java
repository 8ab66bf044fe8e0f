/*
 * Bundles the eight services the log window's views and providers share, set once in the
 * constructor and handed out unchanged by one getter each. No field is ever reassigned, so every
 * holder of the same LayoutContext reaches the same git engine, preferences, selection contexts
 * and view factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services the log window's views and providers share: git, the app context, the clock,
 * the preferences, the selection contexts, the options and the view factory.
 */
public final class LayoutContext {
    /**
     * Stored as given; the constructor adds no checks beyond its NotNull annotations.
     */
    private final GitEngine gitEngine;
    private final ServiceLocator context;
    private final Clock clock;
    private final ViewContext2 preferences;
    private final SelectionContext selectionContext;
    private final SelectionContext historyModel;
    private final Options options;
    private final ViewFactory viewFactory;

    /**
     * The two SelectionContext parameters share a type, so the compiler cannot catch them swapped;
     * the first becomes getSelectionContext, the second getHistoryModel.
     */
    public LayoutContext(@NotNull GitEngine gitEngine, @NotNull ServiceLocator context, @NotNull Clock clock, @NotNull ViewContext2 preferences, @NotNull SelectionContext selectionContext,
            @NotNull SelectionContext historyModel, @NotNull Options options, @NotNull ViewFactory viewFactory) {
        this.gitEngine = gitEngine;
        this.context = context;
        this.clock = clock;
        this.preferences = preferences;
        this.selectionContext = selectionContext;
        this.historyModel = historyModel;
        this.options = options;
        this.viewFactory = viewFactory;
    }

    @NotNull
    public GitEngine getGitEngine() {
        return gitEngine;
    }

    @NotNull
    public ServiceLocator getContext() {
        return context;
    }

    @NotNull
    public Clock getClock() {
        return clock;
    }

    @NotNull
    public ViewContext2 getPreferences() {
        return preferences;
    }

    @NotNull
    public SelectionContext getSelectionContext() {
        return selectionContext;
    }

    /**
     * Returns the second SelectionContext argument, not the first.
     */
    @NotNull
    public SelectionContext getHistoryModel() {
        return historyModel;
    }

    @NotNull
    public Options getOptions() {
        return options;
    }

    @NotNull
    public ViewFactory getViewFactory() {
        return viewFactory;
    }
}
