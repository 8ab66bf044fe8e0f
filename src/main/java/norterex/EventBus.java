package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the changes of the log window's hosting providers (pull requests, issues, build status,
 * reviews) and of the review handler on to its listeners.
 */
public final class EventBus {
    private final PullRequestsProvider pullRequestsProvider;
    private final IssuesProvider issuesProvider;
    private final BuildStatusProvider buildStatusProvider;
    private final ReviewsProvider reviewsProvider;
    private final PullRequestReviewHandler reviewHandler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(@NotNull PullRequestsProvider pullRequestsProvider, @NotNull IssuesProvider issuesProvider, @NotNull BuildStatusProvider buildStatusProvider, @NotNull ReviewsProvider reviewsProvider,
            @NotNull PullRequestReviewHandler reviewHandler) {
        this.pullRequestsProvider = pullRequestsProvider;
        this.issuesProvider = issuesProvider;
        this.buildStatusProvider = buildStatusProvider;
        this.reviewsProvider = reviewsProvider;
        this.reviewHandler = reviewHandler;
    }

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener, in the order they were added, that the given source changed.
     */
    public void fireChanged(@NotNull Object source) {
        for (Listener listener : listeners) {
            listener.changed(source);
        }
    }

    /**
     * Told when a provider's data changed; the event is the provider.
     */
    @FunctionalInterface
    public interface Listener {
        void changed(@NotNull Object event);
    }
}
