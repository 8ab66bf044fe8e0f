/*
 * Stores the progress tracker, model, options, request and contexts that one history view is built
 * from, all fixed at construction. The class keeps them without exposing or using them itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The history view of a repository context, made for one history request.
 */
public final class HistoryView {
    private final ProgressTracker progress;
    private final HistoryModel historyModel;
    private final Options options;
    private final RepoRequest request;
    /**
     * Unlike the other arguments, viewOptions has no non-null annotation, so it may be null.
     */
    private final Object viewOptions;
    private final SelectionContext selectionContext;
    private final MessageQueue messageQueue;

    public HistoryView(@NotNull ProgressTracker progress, @NotNull HistoryModel historyModel, @NotNull Options options,
            @NotNull RepoRequest request, Object viewOptions, @NotNull SelectionContext selectionContext,
            @NotNull MessageQueue messageQueue) {
        this.progress = progress;
        this.historyModel = historyModel;
        this.options = options;
        this.request = request;
        this.viewOptions = viewOptions;
        this.selectionContext = selectionContext;
        this.messageQueue = messageQueue;
    }
}
