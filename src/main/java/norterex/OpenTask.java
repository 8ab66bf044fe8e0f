/*
 * Opens one repository as a queued task and returns a UI-thread action that calls the callback.
 * The action carries one of three outcomes: an opened repository, a failure, or neither when the
 * path has no repository. Everything the callback needs is built on the background thread, and the
 * returned lambda only hands it over. The lock is held for the whole of run, so the admin-area
 * check, the config read and the building of the state happen as one step.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a repository of a log window in the background: reads its root under the repository
 * lock, builds its nodes and state and hands the result, or the failure, to the callback on the
 * UI thread. The hooks get every repository that opened.
 */
public final class OpenTask implements TaskQueue.ContextTask {
    @NotNull
    private final RepositoryTreeModel model;
    @NotNull
    private final RepositoryDescriptor descriptor;
    @Nullable
    private final Commit commit;
    @NotNull
    private final OpenParameters parameters;
    @NotNull
    private final ProcessLauncher processLauncher;
    @NotNull
    private final TreeStateFactory stateFactory;
    @NotNull
    private final Lock lock;
    @NotNull
    private final RepositoryValidator configSupport;
    /**
     * Called on the background thread, still under the lock, for each repository that opened,
     * before the callback's action is returned.
     */
    @NotNull
    private final Consumer<OpenRepository> hooks;
    @NotNull
    private final OpenCallback callback;

    public OpenTask(@NotNull RepositoryTreeModel model, @NotNull RepositoryDescriptor descriptor, @Nullable Commit commit, @NotNull OpenParameters parameters, @NotNull ProcessLauncher processLauncher,
            @NotNull Clock clock, @NotNull TaskPriority priority, @NotNull EventBus eventBus, @NotNull TreeStateFactory stateFactory, @NotNull IgnoreFilter ignoreFilter, @NotNull Lock lock,
            @NotNull ColumnConfig settings, @NotNull RepositoryValidator configSupport, @NotNull GraphModel graphModel, @NotNull DebugLogController debugLog, @NotNull ExitHandler exitHandler,
            @NotNull Consumer<OpenRepository> hooks, @NotNull RefreshRequest request, @NotNull OpenCallback callback, @NotNull CommandFilter commandFilter) {
        this.model = model;
        this.descriptor = descriptor;
        this.commit = commit;
        this.parameters = parameters;
        this.processLauncher = processLauncher;
        this.stateFactory = stateFactory;
        this.lock = lock;
        this.configSupport = configSupport;
        this.hooks = hooks;
        this.callback = callback;
    }

    /**
     * A path without a repository gives no error, only the root that was not found. The commit
     * asked for is selected once the repository is shown.
     */
    @Override
    @NotNull
    public Consumer<UiContext> run(@NotNull OperationContext context, @NotNull ProgressMonitor monitor) {
        Path path = descriptor.getPath();
        RepoRoot root = null;
        // Released in the finally block on every exit, including the early return for a missing
        // repository and the GitException path.
        lock.lock();
        try {
            // No admin area means no repository: the callback gets null for the repository, the
            // selection and the error, and only the root built from the bare path.
            if (!RepoConfig.hasAdminArea(path, FS.DETECTED)) {
                RepoRoot missing = RepoRoot.ofPath(path, FS.DETECTED);
                return ui -> callback.opened(model, descriptor, null, null, missing, null);
            }
            // The client environment is open only while the root is read; it is closed before the
            // head, the node cache and the state are built, so those must use only what RepoRoot
            // captured.
            try (ClientEnvironment environment = processLauncher.createClientEnvironment(new ClientRequest(path))) {
                RepoConfig repository = environment.getRepo();
                root = RepoRoot.open(path, repository, repository.getIndexSnapshot(true), configSupport, environment.getLocation().getPath());
            }
            CommitId headId = root.getLocation();
            // A root without a location gives a null head; otherwise the head is created with an
            // unknown push state and the root's shallow flag.
            Commit head = headId != null ? Commit.create(headId, false, PushState.unknown, null, root.isShallow(), false) : null;
            RepositoryInfo info = new RepositoryInfo(root, head, null);
            NodeCache nodeCache = new NodeCache(descriptor.getLocation(), info, LogTarget.REPOSITORY);
            OpenRepository repository = new OpenRepository(model, descriptor, nodeCache, stateFactory.create(info));
            hooks.accept(repository);
            // A selection is made only when a commit was asked for, together with the ref name of
            // the parameters.
            CommitSelectionRequest selectionRequest = commit != null ? new CommitSelectionRequest(commit, parameters.getRefName(), SelectionMode.SET) : null;
            // root is assigned twice, so it is not effectively final; these copies let the lambdas
            // capture it.
            RepoRoot openedRoot = root;
            return ui -> callback.opened(model, descriptor, repository, selectionRequest, openedRoot, null);
        } catch (GitException e) {
            // root stays null when the failure came before RepoRoot.open returned, so the callback
            // may get a null root together with the exception.
            RepoRoot failedRoot = root;
            return ui -> callback.opened(model, descriptor, null, null, failedRoot, e);
        } finally {
            lock.unlock();
        }
    }
}
