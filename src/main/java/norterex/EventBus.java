package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes the changes of the log window's hosting providers (pull requests, issues, build status,
 * reviews) and of the review handler on to its listeners. As the row filter of the changes panel it
 * hands the review handler the preview's comment rows, painting and menus; whatever is no comment
 * row the handler knows it asks the hosting providers of the window's Comments pane (their line
 * comments), and leaves unhandled (false) what none of them knows.
 */
public final class EventBus implements NodeRowFilter<NodeItem> {
    private final PullRequestsProvider pullRequestsProvider;
    private final IssuesProvider issuesProvider;
    private final BuildStatusProvider buildStatusProvider;
    private final ReviewsProvider reviewsProvider;
    private final PullRequestReviewHandler reviewHandler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private List<? extends CommentSource> commentSources = List.of();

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

    /** The hosting providers active for the shown repository (a live list), whose line comments the preview shows. */
    public void setCommentSources(@NotNull List<? extends CommentSource> commentSources) {
        this.commentSources = commentSources;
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
        return reviewHandler.supportsPreview(commit, context) || commentSources.stream().anyMatch(source -> source.canComment(commit, DiffSide.RIGHT));
    }

    @Override
    @NotNull
    public List listMatches(@NotNull FileSelectionSummary item, @NotNull FilterContext context) {
        final List matches = new ArrayList<>(reviewHandler.getPreviewItems(item, context));
        final RowRef row = rowOf(item);
        if (row != null) {
            matches.addAll(lineComments(row));
        }
        return matches;
    }

    /** The comment rows the providers placed on the file of the row's commit, each at its line. */
    @NotNull
    List lineComments(@NotNull RowRef row) {
        final List comments = new ArrayList<>();
        for (CommentSource source : commentSources) {
            comments.addAll(source.getRowComments(row, DiffSide.BOTH));
        }
        return comments;
    }

    @Override
    public boolean accepts(@NotNull GitEnvironment commit, int index, int count, Canvas paint, GC gc) {
        return paint.getData() instanceof RenderItem row && (reviewHandler.paintComment(commit, index, count, row, gc)
                || commentSources.stream().anyMatch(source -> source.renderItem(commit, index, count, row, gc)));
    }

    @Override
    public boolean accepts(@NotNull GitEnvironment commit, @NotNull Canvas paint, @NotNull MessageSink output) {
        return paint.getData() instanceof RenderItem row && (reviewHandler.renderComment(commit, row, output)
                || commentSources.stream().anyMatch(source -> source.isRenderable(commit, row, output)));
    }

    @Override
    public boolean accepts(@NotNull NodeItem item, @NotNull Canvas paint) {
        return paint.getData() instanceof RenderItem row && (reviewHandler.openComment(contextOf(item), row)
                || commentSources.stream().anyMatch(source -> source.isRenderable(keyOf(item), row)));
    }

    @Override
    public boolean accepts(@NotNull NodeItem item, @NotNull Canvas paint, @NotNull MenuBuilder builder) {
        return paint.getData() instanceof RenderItem row && (reviewHandler.addCommentActions(contextOf(item), row, menuOf(builder))
                || commentSources.stream().anyMatch(source -> source.addCommentActions(keyOf(item), row, menuOf(builder))));
    }

    @Override
    public boolean accepts(@NotNull NodeItem item, @NotNull Object dragSource, int opCode, @NotNull MenuBuilder menuBuilder, boolean flag) {
        boolean added = reviewHandler.addPreviewActions(contextOf(item), dragSource, opCode, menuOf(menuBuilder), flag);
        final RowRef row = dragSource instanceof FileSelectionSummary summary ? rowOf(summary) : null;
        for (CommentSource source : row != null ? commentSources : List.<CommentSource>of()) {
            added |= source.addCreateAction(keyOf(item), row, opCode, menuOf(menuBuilder), flag);
        }
        return added;
    }

    @NotNull
    private static RepoKey keyOf(@NotNull NodeItem item) {
        return RepoKey.from(item.getLayout().getEnvironment());
    }

    /** The file row of the providers for the selected file of a commit; null outside a commit. */
    @Nullable
    static RowRef rowOf(@NotNull FileSelectionSummary item) {
        final GitEnvironment repository = item.getEnvironment();
        final SelectedRevision revision = item.getRevision();
        if (repository == null || revision == null) {
            return null;
        }
        return new RowRef() {
            @NotNull
            @Override
            public GitEnvironment getRepository() {
                return repository;
            }

            @NotNull
            @Override
            public RepoPath getPath() {
                return item.getPath();
            }

            @NotNull
            @Override
            public RowRevision getRevision() {
                return revision::getCommitId;
            }
        };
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
