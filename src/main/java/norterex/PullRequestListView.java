package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.util.FS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting providers of the main window (GitHub, GitLab) for the selected repository: each
 * provider a remote of the repository points to (and an account of hosting-providers.yml reaches)
 * reads the repository's pull requests, listed below the branches; its commit actions (Add GitHub
 * Comment, ...) join the context menu of the commit list, and its Create ... Pull Request that of
 * the branch list.
 */
final class PullRequestListView {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.hosting");
    private final @NotNull RepositoryWindowViews views;
    private final @NotNull ServiceLocator services;
    private final @NotNull RepositoryState state;
    private final @NotNull UiContext uiContext;
    private final @NotNull List<AbstractHostingReviewProvider> providers;
    private final @NotNull List<AbstractHostingReviewProvider> active = new ArrayList<>();
    private final @NotNull TaskRunner runner = new TaskRunner();
    private final @NotNull org.eclipse.swt.widgets.List list;
    private final @NotNull List<MenuItem> commitItems = new ArrayList<>();
    private final @NotNull List<MenuItem> branchItems = new ArrayList<>();
    /** The scan of the repository whose pull requests were read; a refresh scans it anew. */
    private @Nullable ScannedRepo loaded;
    /** How many reads {@link #reload} began, counted once their providers' configurations are made. */
    private volatile int reads;

    PullRequestListView(@NotNull RepositoryWindowViews views, @NotNull ServiceLocator services, @NotNull RepositoryState state,
                        @NotNull JobRunner jobRunner, @NotNull UiContext uiContext) {
        this.views = views;
        this.services = services;
        this.state = state;
        this.uiContext = uiContext;
        providers = createProviders(services, jobRunner, uiContext);
        list = new org.eclipse.swt.widgets.List(views.getView("branches").getParent(), SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        for (AbstractHostingReviewProvider provider : providers) {
            provider.addChangeListener(source -> {
                final int read = reads;
                ApplicationThread.asyncExec(() -> {
                    // What the provider read is annotated on the heads of its pull requests when its
                    // configuration is made anew from it; not once a later read has begun, whose
                    // configuration that would replace before the read fills it.
                    final ScannedRepo repository = views.getSelectedRepository();
                    if (repository != null && active.contains(provider) && read == reads) {
                        activate(List.of(provider), services, state, repository, uiContext);
                    }
                    show();
                });
            });
        }
        final Control commits = views.getView("outgoing");
        Menu menu = commits.getMenu();
        if (menu == null) {
            menu = new Menu(commits);
            commits.setMenu(menu);
        }
        final Menu commitMenu = menu;
        menu.addListener(SWT.Show, event -> fillCommitMenu(commitMenu));
        // Create ... Pull Request joins the branch list's menu, which the window puts on after its views are made.
        ApplicationThread.asyncExec(() -> {
            final Control branches = views.getView("branches");
            if (branches.isDisposed()) {
                return;
            }
            if (branches.getMenu() == null) {
                branches.setMenu(new Menu(branches));
            }
            final Menu branchMenu = branches.getMenu();
            branchMenu.addListener(SWT.Show, event -> fillBranchMenu(branchMenu));
        });
        views.addListener((Runnable) this::reload);
        reload();
    }

    /** The four hosting providers of a window, their jobs run by the window's job runner. */
    @NotNull
    static List<AbstractHostingReviewProvider> createProviders(@NotNull ServiceLocator services, @NotNull JobRunner jobRunner,
                                                               @NotNull UiContext uiContext) {
        final ProviderContext context = new ProviderContext() {
            @NotNull
            @Override
            public UiContext getUiContext() {
                return uiContext;
            }

            @NotNull
            @Override
            public JobRunner getExecutor() {
                return jobRunner;
            }

            /** A session of the repository as the window's services open it. */
            @NotNull
            @Override
            public SessionProvider getSessionProvider() {
                return (repository, mode) -> services.openEnvironment(repository, uiContext);
            }
        };
        final ConfigCache cache = new ConfigCache();
        final HostingPreferences preferences = services.getIssueTracker();
        return List.of(new GitHubRepository(preferences, cache, context, services.getPullRequestSupport(), services.getReviewService()),
                new BitbucketProvider(preferences, cache, context, services.getHostingProviders()),
                new BitbucketServerRepoProvider(preferences, cache, context, services.getHostingProviders()),
                new GitLabVcsSupport(preferences, cache, context, new CredentialStore() {
                }, new HttpClientPool()));
    }

    /**
     * The providers a remote of the repository points to (and an account reaches), their
     * configuration for the repository made anew from what they read before.
     */
    @NotNull
    static List<AbstractHostingReviewProvider> activate(@NotNull List<AbstractHostingReviewProvider> providers, @NotNull ServiceLocator services,
                                                        @NotNull RepositoryState state, @NotNull GitEnvironment repository,
                                                        @NotNull UiContext uiContext) {
        final List<AbstractHostingReviewProvider> found = new ArrayList<>();
        try (ClientEnvironment env = services.openEnvironment(repository, uiContext)) {
            final RemoteTracking remotes = RemoteTracking.loadFrom(env.getRepoConfig(), new FsCheckedRepositoryValidator(FS.DETECTED));
            for (AbstractHostingReviewProvider provider : providers) {
                if (((CommitCommentProvider) provider).supportsRemote(remotes)
                        && provider.commitChange(state, env.getRepoConfig(), false, true)) {
                    found.add(provider);
                }
            }
        } catch (RuntimeException e) {
            LOG.warn("Hosting providers of " + repository.getPath() + ": " + e.getMessage());
        }
        return found;
    }

    /** The state {@link #activate} gives the providers for a repository: no branches, no entries, no refs. */
    @NotNull
    static RepositoryState stateOf(@NotNull GitEnvironment repository) {
        return new RepositoryState() {
            @NotNull
            @Override
            public GitEnvironment getRepositoryInfo() {
                return repository;
            }

            @NotNull
            @Override
            public BranchSnapshot getSnapshot() {
                return snapshotOf(repository, List.of());
            }

            /** The providers read the refs of the log's entry (addRefs), none from here. */
            @NotNull
            @Override
            public RefSet getRefs(@NotNull RepositoryInfo info) {
                return new RefSet(java.util.Map.of());
            }
        };
    }

    /** The branch tree of the repository with the entries (a provider's pull requests) and no branches. */
    @NotNull
    static BranchSnapshot snapshotOf(@NotNull GitEnvironment repository, @NotNull List entries) {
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
                return entries;
            }
        };
    }

    /** Has each provider read the repository's pull requests in the background. */
    static void read(@NotNull List<AbstractHostingReviewProvider> providers, @NotNull ServiceLocator services,
                     @NotNull GitEnvironment repository, @NotNull TaskRunner runner, @NotNull UiContext uiContext) {
        for (AbstractHostingReviewProvider provider : providers) {
            provider.findViewModel(RepoKey.from(repository), false, null, runner, new ActionFactory() {
            }, services.getIssueTracker(), uiContext);
        }
    }

    /**
     * Finds the providers of a newly selected or scanned repository (View > Refresh, the end of a
     * job) and has each read its pull requests; the window's other selection changes keep those read.
     */
    private void reload() {
        final ScannedRepo repository = views.getSelectedRepository();
        if (repository == loaded) {
            show();
            return;
        }
        loaded = repository;
        active.clear();
        if (repository != null && repository.getKind() == RepoValidity.VALID) {
            active.addAll(activate(providers, services, state, repository, uiContext));
            reads++;
            read(active, services, repository, runner, uiContext);
        }
        show();
    }

    private void show() {
        if (list.isDisposed()) {
            return;
        }
        list.removeAll();
        final ScannedRepo repository = views.getSelectedRepository();
        if (repository == null) {
            return;
        }
        for (AbstractHostingReviewProvider provider : active) {
            for (Object entry : provider.listComments(repository, new HashSet<>(), repository.getRefStore(), Set.of())) {
                list.add(String.valueOf(entry));
            }
        }
    }

    /**
     * Create ... Pull Request of each active provider for the selected local branch into its
     * upstream, enabled where the provider reaches the upstream's remote.
     */
    private void fillBranchMenu(@NotNull Menu menu) {
        branchItems.forEach(MenuItem::dispose);
        branchItems.clear();
        final ScannedRepo repository = views.getSelectedRepository();
        final String[] selected = ((org.eclipse.swt.widgets.List) views.getView("branches")).getSelection();
        if (repository == null || selected.length != 1 || active.isEmpty()) {
            return;
        }
        final RefName branch = RefName.of(org.eclipse.jgit.lib.Constants.R_HEADS + selected[0]);
        final RefName upstream;
        try (ClientEnvironment env = services.openEnvironment(repository, uiContext)) {
            upstream = RemoteTracking.loadFrom(env.getRepoConfig(), new FsCheckedRepositoryValidator(FS.DETECTED)).getUpstreamName(branch);
        }
        for (AbstractHostingReviewProvider provider : active) {
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText("Create " + provider.providerName + " Pull Request");
            item.setEnabled(provider.canCreateThread(repository, branch, upstream));
            item.addListener(SWT.Selection, event -> provider.createComparisonAction(RepoKey.from(repository), branch, upstream));
            branchItems.add(item);
        }
    }

    /**
     * The actions of the active providers for the selected commit, after the menu's own items, and
     * those on the pull request it heads.
     */
    private void fillCommitMenu(@NotNull Menu menu) {
        commitItems.forEach(MenuItem::dispose);
        commitItems.clear();
        final ScannedRepo repository = views.getSelectedRepository();
        final CommitId commitId = views.getSelectedCommit();
        if (repository == null || commitId == null) {
            return;
        }
        for (Object action : actionsOf(active, repository, commitId, repository.isShallow())) {
            if (commitItems.isEmpty() && menu.getItemCount() > 0) {
                commitItems.add(new MenuItem(menu, SWT.SEPARATOR));
            }
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(((LoggingInit) action).getName());
            item.addListener(SWT.Selection, event -> ((LoggingInit) action).trigger());
            commitItems.add(item);
        }
    }

    /**
     * The providers' actions for the commit of the repository (Add ... Comment), each provider's
     * followed by those on the pull request the commit heads (its thread, Open on ..., Resolve).
     */
    @NotNull
    static List<Object> actionsOf(@NotNull List<AbstractHostingReviewProvider> providers, @NotNull GitEnvironment repository,
                                  @NotNull CommitId commitId, boolean shallow) {
        final List<Object> actions = new ArrayList<>();
        final Commit commit = Commit.create(commitId, false, PushState.unknown, null, shallow, false);
        for (AbstractHostingReviewProvider provider : providers) {
            actions.addAll(((CommitCommentProvider) provider).getMenuActions(repository, commit));
            final Commit head = Commit.create(commitId, false, PushState.unknown, null, shallow, false);
            head.setAnnotation((Annotation) provider.getCommentMap(repository).get(commitId));
            final List<?> pullRequestActions = provider.getContextMenuActions(RepoKey.from(repository), head);
            if (pullRequestActions != null) {
                actions.addAll(pullRequestActions);
            }
        }
        return actions;
    }
}
