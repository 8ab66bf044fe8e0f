package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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
    private final @NotNull List<AbstractHostingReviewProvider> active = new ArrayList<>();
    private @Nullable LogGraphCache shown;
    private @Nullable Path loaded;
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
     * remotes, and lists them anew once the providers read them.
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
        return branches;
    }

    public void setActionHandler(@NotNull ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * The log shows the cache's repository: its providers (found again for another repository)
     * read its pull requests, and repaint runs once they were read.
     */
    void show(@Nullable LogGraphCache cache, @NotNull Runnable repaint) {
        this.shown = cache;
        this.repaint = repaint;
        final GitEnvironment repository = cache != null ? cache.getRepository() : null;
        if (Objects.equals(repository != null ? repository.getPath() : null, loaded)) {
            return;
        }
        loaded = repository != null ? repository.getPath() : null;
        active.clear();
        if (repository == null) {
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
        final RepositoryState state = new RepositoryState() {
            @NotNull
            @Override
            public GitEnvironment getRepositoryInfo() {
                return repository;
            }

            @NotNull
            @Override
            public BranchSnapshot getSnapshot() {
                return new BranchSnapshot() {
                    @NotNull
                    @Override
                    public GitEnvironment getRepository() {
                        return repository;
                    }

                    @NotNull
                    @Override
                    public List<BranchItem> getBranches() {
                        return List.of();
                    }

                    @NotNull
                    @Override
                    public List getEntries() {
                        return List.of();
                    }
                };
            }

            /** The providers read the refs of the log's entry (addRefs), none from here. */
            @NotNull
            @Override
            public RefSet getRefs(@NotNull RepositoryInfo info) {
                return new RefSet(java.util.Map.of());
            }
        };
        this.state = state;
        active.addAll(PullRequestListView.activate(providers, view.context, state, repository, view.getUiContext()));
        PullRequestListView.read(active, view.context, repository, runner, view.getUiContext());
    }

    /**
     * The refs of the pull requests the commit (null: any commit) heads in the shown repository,
     * one a pull request.
     */
    @NotNull
    List<RefEntry> refsOf(@Nullable CommitId commitId) {
        final List<RefEntry> refs = new ArrayList<>();
        final LogGraphCache shown = this.shown;
        if (shown == null || active.isEmpty()) {
            return refs;
        }
        final NodeCacheEntry log = shown.getLog();
        for (AbstractHostingReviewProvider provider : List.copyOf(active)) {
            ((CommitCommentProvider) provider).addRefs(log, new ChangeListener2() {
                @Override
                public void addSource(@NotNull PullRequestSource source) {
                }

                @Override
                public void addRef(@NotNull Object label, @NotNull CommitId commit, @NotNull PullRequestSource source, boolean open,
                                   @Nullable Object annotation) {
                    if ((commitId == null || commit.equals(commitId)) && annotation instanceof RefName ref) {
                        refs.add(new RefEntry(ref, commit, false, true, true, null, null, null, null));
                    }
                }
            });
        }
        return refs;
    }
}
