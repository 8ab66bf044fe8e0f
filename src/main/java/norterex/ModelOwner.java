package norterex;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


/**
 * The model of a repository window that its helpers (loaders, handlers, context proxies) share:
 * the window, its repository context, its selection (which also holds whether the window is
 * busy), status line, views and notifier.
 */
public final class ModelOwner {
    static final Logger2 LOG = LogFactory.getLogger("norterex.modelOwner");

    @NotNull
    final AppFrame uiHolder;
    @NotNull
    final ServiceLocator context;
    /** The selection; busy while a command runs in the window. */
    @NotNull
    final ItemSelectionModel busyState;
    @NotNull
    final StatusLabel statusLabel;
    @NotNull
    final Notifier notifier;
    @NotNull
    final BranchView branchView;
    @NotNull
    final ViewContext contextProvider;
    @NotNull
    final Options holder;
    @NotNull
    private final ViewMediator shellHolder;
    /** Set once by the window after construction, since the factory needs its owner. */
    ChangeListModelFactory changeListFactory;
    /** The following are set by the window after construction too. */
    RepositoryRefProvider repositoryRefs;
    /** The repository entries of the commit-graph caches built so far. */
    final Map<CacheKey, RepoEntry> cache = new ConcurrentHashMap<>();
    RepositorySink sink;
    KnownRepositories source;
    /** The ranges of the window's status scan, handed to the selection's result handler. */
    StatusSource resolver;

    public ModelOwner(@NotNull AppFrame uiHolder, @NotNull ServiceLocator context, @NotNull ItemSelectionModel busyState,
                      @NotNull StatusLabel statusLabel, @NotNull Notifier notifier, @NotNull BranchView branchView,
                      @NotNull ViewContext contextProvider, @NotNull Options holder) {
        this.uiHolder = uiHolder;
        this.context = context;
        this.busyState = busyState;
        this.statusLabel = statusLabel;
        this.notifier = notifier;
        this.branchView = branchView;
        this.contextProvider = contextProvider;
        this.holder = holder;
        this.shellHolder = new ViewMediator(uiHolder.getShell());
    }

    /** The cached state of the selected repository, which the commit belongs to; null without one. */
    @Nullable
    static CachedState findCachedState(@NotNull ModelOwner owner, @NotNull Commit2 commit) {
        final ScannedRepo repo = owner.busyState.getSingleItem();
        return repo != null ? CachedState.findState(repo) : null;
    }

    @NotNull
    public Shell getShell() {
        return uiHolder.getShell();
    }

    @NotNull
    public UiContext getUiContext() {
        return uiHolder.getUiContext();
    }

    @NotNull
    public ViewMediator getShellHolder() {
        return shellHolder;
    }

    /** Shows the repositories in the window again, which reloads them there. */
    public void refreshRepositories(@NotNull Set<Repository2> repositories, boolean activate, boolean showInView) {
        uiHolder.addRepositories(repositories, activate, showInView);
    }
}
