package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies a log window with the pull requests of its repository's hosting: the providers a remote
 * of the shown repository points to read its pull requests, whose heads the graph shows as refs.
 * The action handler that acts on them is created after the provider and set back on it.
 */
public final class PullRequestsProvider {
    private final @NotNull LogView view;
    private final @NotNull TaskRunner runner = new TaskRunner();
    private @Nullable List<AbstractHostingReviewProvider> providers;
    private final @NotNull List<AbstractHostingReviewProvider> active = new CopyOnWriteArrayList<>();
    private volatile @Nullable LogGraphCache shown;
    private volatile @Nullable Path loaded;
    /** The log whose pull requests were read; Refresh loads the log anew (a new one), which reads them again. */
    private @Nullable NodeCacheEntry read;
    /** The refs of the pull requests (all, and by the commit they head), made anew when the providers or the shown log change. */
    private volatile @NotNull List<RefEntry> refs = List.of();
    private volatile @NotNull Map<CommitId, List<RefEntry>> refsByCommit = Map.of();
    private @Nullable Runnable repaint;
    private @Nullable RepositoryState state;
    @Nullable
    private ActionHandler actionHandler;
    @Nullable
    private BranchOverviewModel branches;

    public PullRequestsProvider(@NotNull HostingPreferences hosting, @NotNull TreeModelStore treeModelStore, @NotNull LogView view, @NotNull ProgressTracker progressTracker, @NotNull ErrorHandler errorHandler) {
        this.view = view;
    }

    /**
     * The branches view lists the pull requests (their refs) of the shown repository after its
     * remotes, and lists them anew once the providers read them; a pull request's row gets its menu.
     */
    @NotNull
    BranchOverviewModel listIn(@NotNull BranchOverviewModel branches) {
        this.branches = branches;
        branches.setRefSources((repository, refs, refDatabase, hidden) -> {
            final List entries = new ArrayList<>(RefSources.DEFAULT.load(repository, refs, refDatabase, hidden));
            if (repository.getPath().equals(loaded)) {
                entries.addAll(refsOf(null));
            }
            return entries;
        });
        branches.setPullRequestMenu(this::populateMenu);
        return branches;
    }

    public void setActionHandler(@NotNull ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * The log shows the cache's repository: its providers (found again for another repository or a
     * log loaded anew) read its pull requests, and repaint runs once they were read.
     */
    void show(@Nullable LogGraphCache cache, @NotNull Runnable repaint) {
        this.shown = cache;
        this.repaint = repaint;
        final GitEnvironment repository = cache != null ? cache.getRepository() : null;
        final NodeCacheEntry log = cache != null ? cache.getLog() : null;
        if (Objects.equals(repository != null ? repository.getPath() : null, loaded) && log == read) {
            collectRefs();
            return;
        }
        read = log;
        loaded = repository != null ? repository.getPath() : null;
        active.clear();
        if (repository == null) {
            collectRefs();
            return;
        }
        if (providers == null) {
            providers = PullRequestListView.createProviders(view.context, view.getJobRunner(), view.getUiContext());
            for (AbstractHostingReviewProvider provider : providers) {
                // What the provider read is annotated on the heads of its pull requests when its
                // configuration is made anew from it.
                provider.addChangeListener(source -> ApplicationThread.asyncExec(() -> {
                    if (this.state != null && this.state.getRepositoryInfo() != null && active.contains(provider)) {
                        PullRequestListView.activate(List.of(provider), view.context, this.state, this.state.getRepositoryInfo(), view.getUiContext());
                    }
                    collectRefs();
                    if (this.repaint != null) {
                        this.repaint.run();
                    }
                    final BranchOverviewModel branches = this.branches;
                    if (branches != null && active.contains(provider)) {
                        runner.submit(0, branches::refresh);
                    }
                }));
            }
        }
        final RepositoryState state = PullRequestListView.stateOf(repository);
        this.state = state;
        active.addAll(PullRequestListView.activate(providers, view.context, state, repository, view.getUiContext()));
        PullRequestListView.read(active, view.context, repository, runner, view.getUiContext());
        collectRefs();
    }

    /**
     * The refs of the pull requests the commit (null: any commit) heads in the shown repository,
     * one a pull request.
     */
    @NotNull
    List<RefEntry> refsOf(@Nullable CommitId commitId) {
        return commitId == null ? refs : refsByCommit.getOrDefault(commitId, List.of());
    }

    /** The active providers' actions for the commit of the shown log (none for the Working Tree row), as the main window's commit list offers them. */
    @NotNull
    List<Object> actionsOf(@NotNull Commit commit) {
        final LogGraphCache shown = this.shown;
        return shown == null || commit.getCommitId() == null ? List.of()
                : PullRequestListView.actionsOf(active, shown.getRepository(), commit.getCommitId(), commit.isShallow());
    }

    /**
     * The menu of the pull request shown under the ref in the Branches tab: its provider's items
     * (populateMenu) on its entry of the branch tree, linked to its thread.
     */
    private void populateMenu(@NotNull RefName ref, @NotNull MenuModel menu) {
        final LogGraphCache shown = this.shown;
        if (shown == null) {
            return;
        }
        final GitEnvironment repository = shown.getRepository();
        for (AbstractHostingReviewProvider provider : active) {
            final List entries = provider.listComments(repository, new java.util.HashSet<>(), RefDatabase.empty(), java.util.Set.of());
            provider.refreshComments(PullRequestListView.snapshotOf(repository, entries));
            for (Object entry : entries) {
                if (entry instanceof ReviewNode node && node.getReview() instanceof PullRequestInfo pullRequest && pullRequest.getRef().equals(ref)) {
                    provider.populateMenu(RepoKey.from(repository), List.of(node), menu, new MenuContext() {
                    });
                }
            }
        }
    }

    /** Has the active providers put the refs of their pull requests in the shown log, each on the commit it heads. */
    private void collectRefs() {
        final List<RefEntry> refs = new ArrayList<>();
        final Map<CommitId, List<RefEntry>> refsByCommit = new LinkedHashMap<>();
        final LogGraphCache shown = this.shown;
        if (shown != null) {
            final NodeCacheEntry log = shown.getLog();
            for (AbstractHostingReviewProvider provider : active) {
                ((CommitCommentProvider) provider).addRefs(log, new ChangeListener2() {
                    @Override
                    public void addSource(@NotNull PullRequestSource source) {
                    }

                    @Override
                    public void addRef(@NotNull Object label, @NotNull CommitId commit, @NotNull PullRequestSource source, boolean open,
                                       @Nullable Object annotation) {
                        if (annotation instanceof RefName ref) {
                            final RefEntry entry = new RefEntry(ref, commit, false, true, true, null, null, null, null);
                            refs.add(entry);
                            refsByCommit.computeIfAbsent(commit, id -> new ArrayList<>()).add(entry);
                        }
                    }
                });
            }
        }
        this.refs = refs;
        this.refsByCommit = refsByCommit;
    }
}
