package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the progress tracker of a log window: its hosting, pull-request and review work runs as
 * background tasks of the program, listed in the program's task list.
 */
public final class ProgressTrackers {
    private ProgressTrackers() {
    }

    /**
     * The tracker belongs to a window, so it does not show the task list on its own.
     */
    @NotNull
    public static ProgressTracker create(@NotNull LayoutContext layoutContext, @NotNull Object hostingProviders, @NotNull SelectionContext selectionContext,
            @NotNull Object pullRequestSupport, @NotNull NotesStore notesStore) {
        return new ProgressTracker(layoutContext.getContext().getBackgroundTasks(), false, ApplicationThread.getMain().getUiContext());
    }
}
