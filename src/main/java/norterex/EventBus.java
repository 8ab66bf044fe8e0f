package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;

/**
 * Passes the changes of the log window's hosting providers (pull requests, issues, build status,
 * reviews) and of the review handler on to its listeners. As the row filter of the changes panel it
 * hands the review handler the preview's comment rows, painting and menus; whatever is no comment
 * row the handler knows it leaves unhandled (false).
 */
public final class EventBus implements NodeRowFilter<NodeItem> {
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

    @Override
    public boolean accepts(@NotNull GitEnvironment commit, @NotNull FilterContext context) {
        return reviewHandler.supportsPreview(commit, context);
    }

    @Override
    @NotNull
    public List listMatches(@NotNull FileSelectionSummary item, @NotNull FilterContext context) {
        return reviewHandler.getPreviewItems(item, context);
    }

    @Override
    public boolean accepts(@NotNull GitEnvironment commit, int index, int count, Canvas paint, GC gc) {
        return paint instanceof RenderItem row && reviewHandler.paintComment(commit, index, count, row, gc);
    }

    @Override
    public boolean accepts(@NotNull GitEnvironment commit, @NotNull Canvas paint, @NotNull MessageSink output) {
        return paint instanceof RenderItem row && reviewHandler.renderComment(commit, row, output);
    }

    @Override
    public boolean accepts(@NotNull NodeItem item, @NotNull Canvas paint) {
        return paint instanceof RenderItem row && reviewHandler.openComment(contextOf(item), row);
    }

    @Override
    public boolean accepts(@NotNull NodeItem item, @NotNull Canvas paint, @NotNull MenuBuilder builder) {
        return paint instanceof RenderItem row && reviewHandler.addCommentActions(contextOf(item), row, menuOf(builder));
    }

    @Override
    public boolean accepts(@NotNull NodeItem item, @NotNull Object dragSource, int opCode, @NotNull MenuBuilder menuBuilder, boolean flag) {
        return reviewHandler.addPreviewActions(contextOf(item), dragSource, opCode, menuOf(menuBuilder), flag);
    }

    @NotNull
    private static ReviewActionContext contextOf(@NotNull NodeItem item) {
        CommitGraphLayout layout = item.getLayout();
        return ReviewActionContext.of(layout.getEnvironment(), layout.getLayoutSettings());
    }

    @NotNull
    static MenuModel menuOf(@NotNull MenuBuilder builder) {
        return new MenuModel() {
            @Override
            public void add(@NotNull LoggingInit action) {
                builder.add(action);
            }

            @Override
            public void addSeparator() {
                builder.addSeparator();
            }
        };
    }

    /**
     * Told when a provider's data changed; the event is the provider.
     */
    @FunctionalInterface
    public interface Listener {
        void changed(@NotNull Object event);
    }
}
