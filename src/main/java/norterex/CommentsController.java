package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comments pane of the log window: the comments the hosting providers of the shown repository
 * (GitHub, GitLab, Bitbucket, Bitbucket Server: those a remote points to) read for the selected
 * commit, one row each, with the providers' Edit, Reply and Delete in the row's menu; what such an
 * operation changed on the server is read again. The commit's details show them too
 * ({@link #withComments}), written anew on each change the event bus passes on. Kept in the
 * preferences node given.
 */
public final class CommentsController {
    private final Object settings;
    final EventBus eventBus;
    private final Options options;
    private final GraphModel graphModel;
    private final CommitTable commitTable;
    private final LogFilesPanel detailsController;
    private final ViewFactory viewFactory;
    private final UiContext uiContext;
    private final TaskRunner runner = new TaskRunner();
    private final List<Row> rows = new ArrayList<>();
    /** Read by the commit details too, which may be written off the UI thread. */
    private final List<AbstractHostingReviewProvider> active = new java.util.concurrent.CopyOnWriteArrayList<>();
    private List<AbstractHostingReviewProvider> providers = List.of();
    /** The view's actions: an operation on a comment has the comments read again. */
    private final ActionFactory view = new ActionFactory() {
        @Override
        public void refresh(@NotNull RepoKey key) {
            ApplicationThread.asyncExec(() -> read(true), list);
        }
    };
    @Nullable
    private ServiceLocator services;
    @Nullable
    private Supplier<NodeCache> shown;
    @Nullable
    private volatile RepoRoot loaded;
    @Nullable
    private CommitId selected;
    @Nullable
    private CommitSelectionView changesController;
    @Nullable
    private org.eclipse.swt.widgets.List list;

    /** A row of the pane: a comment and the provider it was read by. */
    private record Row(@NotNull AbstractHostingReviewProvider provider, @NotNull CommentItem item) {
    }

    public CommentsController(@NotNull Object settings, @NotNull EventBus eventBus, @NotNull Options options, @NotNull GraphModel graphModel, @NotNull CommitTable commitTable, @NotNull LogFilesPanel detailsController,
            @NotNull ViewFactory viewFactory, @NotNull UiContext uiContext) {
        this.settings = settings;
        this.eventBus = eventBus;
        this.options = options;
        this.graphModel = graphModel;
        this.commitTable = commitTable;
        this.detailsController = detailsController;
        this.viewFactory = viewFactory;
        this.uiContext = uiContext;
    }

    public void setChangesController(@NotNull CommitSelectionView changesController) {
        this.changesController = changesController;
    }

    /**
     * Makes the window's hosting providers: their jobs run on the window's job runner, shown gives
     * the repository the window shows.
     */
    public void connect(@NotNull ServiceLocator services, @NotNull JobRunner jobRunner, @NotNull Supplier<NodeCache> shown) {
        this.services = services;
        this.shown = shown;
        providers = PullRequestListView.createProviders(services, jobRunner, uiContext);
        // The changes pane's diff preview shows the line comments of the active providers.
        eventBus.setCommentSources(active);
        for (AbstractHostingReviewProvider provider : providers) {
            provider.setActionFactory(view);
            provider.addChangeListener(source -> ApplicationThread.asyncExec(() -> {
                show();
                eventBus.fireChanged(source);
                // The Changes pane shows the line comments read now under their lines.
                if (changesController != null) {
                    changesController.getViewModel().showRows(changesController.getSelectedItem());
                }
            }, list));
        }
    }

    /**
     * What the commit details write below the commit: the notes, then the comments the providers
     * read for the commit.
     */
    @NotNull
    public CommitExtraInfoProvider withComments(@NotNull CommitExtraInfoProvider notes) {
        return new CommitExtraInfoProvider() {
            @Override
            public void writeInfo(@NotNull RepoRoot repo, @NotNull CommitId commitId, @NotNull MessageSink out) {
                notes.writeInfo(repo, commitId, out);
                if (repo.equals(loaded)) {
                    for (AbstractHostingReviewProvider provider : active) {
                        provider.renderComments(repo, commitId, out);
                    }
                }
            }

            @Override
            public boolean handleLink(@NotNull RepoRoot repo, @NotNull String url) {
                return notes.handleLink(repo, url);
            }
        };
    }

    @NotNull
    public Pane createPane(@NotNull PaneRegistry registry) {
        return new Pane("comments", "Comments", registry) {
            @Override
            @NotNull
            protected Control createControl(@NotNull Composite parent) {
                list = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
                final Menu menu = new Menu(list);
                menu.addListener(SWT.Show, event -> fillMenu(menu));
                list.setMenu(menu);
                return list;
            }
        };
    }

    /**
     * Shows the comments again whenever the commit selection changes.
     */
    public void initialize() {
        commitTable.addSelectionChangeListener(() -> read(false));
    }

    /**
     * Has the providers of the shown repository read the comments of the selected commit (finding
     * the providers when the repository is another one): when the selection changed, or again
     * (again) once an operation changed them.
     */
    private void read(boolean again) {
        final NodeCache cache = shown != null ? shown.get() : null;
        final Set<LogNode> nodes = commitTable.getSelectedNodes();
        final Commit commit = nodes.size() == 1 ? nodes.iterator().next().getCommit() : null;
        final CommitId commitId = commit != null ? commit.getCommitId() : null;
        final RepoRoot root = cache != null ? cache.getRepository().getRoot() : null;
        if (!again && Objects.equals(commitId, selected) && Objects.equals(root, loaded)) {
            return;
        }
        selected = commitId;
        if (!Objects.equals(root, loaded)) {
            loaded = root;
            findProviders(root);
        }
        show();
        if (root == null || selected == null || services == null) {
            return;
        }
        for (AbstractHostingReviewProvider provider : active) {
            provider.findViewModel(RepoKey.from(root), false, Set.of(selected), runner, view,
                    services.getIssueTracker(), uiContext);
        }
    }

    private void findProviders(@Nullable RepoRoot root) {
        active.clear();
        if (root == null || services == null) {
            return;
        }
        active.addAll(PullRequestListView.activate(providers, services, PullRequestListView.stateOf(root), root, uiContext));
    }

    /**
     * One row for each comment the active providers read for the selected commit; a comment on a line
     * (of the providers' group of line comments, or a GitLab note listed as the commit's) starts with its file and line.
     */
    private void show() {
        if (list == null || list.isDisposed()) {
            return;
        }
        list.removeAll();
        rows.clear();
        if (loaded == null || selected == null) {
            return;
        }
        for (AbstractHostingReviewProvider provider : active) {
            for (Object entry : provider.getCommentItems(loaded, selected)) {
                for (Object comment : entry instanceof CommentGroup group ? group.getComments() : List.of(entry)) {
                    if (comment instanceof CommentItem item && rows.stream().noneMatch(row -> row.item().getComment() == item.getComment())) {
                        final MessageBuffer text = new MessageBuffer();
                        // GitLab lists a note on a line with the commit's comments too, its place kept by the note
                        final CommentLocation place = item instanceof CommentView line ? new CommentLocation(line.getPath(), line.getTargetLine())
                                : item.getComment() instanceof CommitItem note && !note.getLocation().getPath().getPath().isEmpty() ? note.getLocation() : null;
                        if (place != null) {
                            text.append(place.getPath().getPath() + (place.getLine() > 0 ? ":" + place.getLine() : "") + " ");
                        }
                        provider.isRenderable(loaded, item, text);
                        rows.add(new Row(provider, item));
                        list.add(text.getText().replace('\n', ' '));
                    }
                }
            }
        }
    }

    /** The actions of the provider for the selected comment (Edit, Reply, Delete). */
    private void fillMenu(@NotNull Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        final int index = list != null ? list.getSelectionIndex() : -1;
        if (index < 0 || index >= rows.size() || loaded == null) {
            return;
        }
        final Row row = rows.get(index);
        row.provider().addCommentActions(RepoKey.from(loaded), row.item(), new MenuModel() {
            @Override
            public void add(@NotNull LoggingInit action) {
                final MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(action.getName());
                item.setEnabled(action.isEnabled());
                item.addListener(SWT.Selection, event -> action.trigger());
            }

            @Override
            public void addSeparator() {
                new MenuItem(menu, SWT.SEPARATOR);
            }
        });
    }
}
