package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository tree models open in one log window and the one selected, with the review state
 * loaded for its repositories.
 * <p>
 * Listeners get a pair: whether the selected repository changed (so the views must update), and
 * the repositories that became open (for the recent list).
 */
public final class TreeModelStore implements RepositoryStateStore, LogGraphSource, FileTreeModel, TreeModel {
    private final List<RepositoryTreeModel> models = new ArrayList<>();
    private final List<Consumer<Pair<Boolean, List<OpenRepository>>>> listeners = new CopyOnWriteArrayList<>();
    private final Map<GitEnvironment, ReviewState> reviewStates = new HashMap<>();
    private final Map<GitEnvironment, CommitFileSet> fileSets = new HashMap<>();
    @Nullable
    private RepositoryTreeModel selected;
    @Nullable
    private RepositorySelection repositorySelection;
    @NotNull
    private final WorkingTreeScans workingTreeScans;

    public TreeModelStore(@NotNull ColumnConfig columnConfig, @NotNull RepoCache repoCache, @NotNull FileOps commandLauncher, @NotNull LogView view, @NotNull CommandRunner commandRunner,
            @NotNull RepositoryProblemScheduler refreshScheduler, @NotNull TaskQueue taskQueue) {
        this.workingTreeScans = WorkingTreeScans.shared(commandLauncher);
    }

    public void setRepositorySelection(@NotNull RepositorySelection repositorySelection) {
        this.repositorySelection = repositorySelection;
    }

    public void addListener(@NotNull Consumer<Pair<Boolean, List<OpenRepository>>> listener) {
        listeners.add(listener);
    }

    @NotNull
    public synchronized List<RepositoryTreeModel> getModels() {
        return new ArrayList<>(models);
    }

    /**
     * Its open repositories are reported to the listeners as newly open.
     */
    public void addModel(@NotNull RepositoryTreeModel model) {
        synchronized (this) {
            if (models.contains(model)) {
                return;
            }
            models.add(model);
        }
        fire(false, model.getRepositories());
    }

    /**
     * A selected model is unselected first, which the listeners are told.
     */
    public void removeModel(@NotNull RepositoryTreeModel model) {
        boolean wasSelected;
        synchronized (this) {
            models.remove(model);
            wasSelected = model == selected;
        }
        if (wasSelected) {
            selectModel(null);
        }
    }

    /**
     * Null selects nothing. Returns whether the selection changed; only then are the listeners
     * told, with the newly shown repository as open.
     */
    public boolean selectModel(@Nullable RepositoryTreeModel model) {
        OpenRepository repository;
        synchronized (this) {
            if (model == selected) {
                return false;
            }
            selected = model;
            repository = model != null ? model.getRepository() : null;
        }
        fire(true, repository != null ? Collections.singletonList(repository) : Collections.emptyList());
        return true;
    }

    /**
     * The repository shown for the selected model; null with no selection or before it is open.
     */
    @Nullable
    public synchronized OpenRepository getSelectedModel() {
        return selected != null ? selected.getRepository() : null;
    }

    /**
     * The open repository at that path in any model, or null.
     */
    @Nullable
    public synchronized OpenRepository findModel(@NotNull Path path) {
        for (RepositoryTreeModel model : models) {
            for (OpenRepository repository : model.getRepositories()) {
                if (repository.getLocation().getPath().equals(path)) {
                    return repository;
                }
            }
        }
        return null;
    }

    @Nullable
    public synchronized RepositoryTreeModel findRootModel(@NotNull String rootId) {
        for (RepositoryTreeModel model : models) {
            if (Objects.equals(model.getRootId(), rootId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * The nodes of the selected repository; null when none is shown.
     */
    @Nullable
    public NodeCache getNodeCache() {
        OpenRepository repository = getSelectedModel();
        return repository != null ? repository.getNodeCache() : null;
    }

    /**
     * The log graph of the selected repository, as the file and change panels read it; null when
     * none is shown or its log is not loaded.
     */
    @Nullable
    public LogGraphCache getSelectedLogGraph() {
        NodeCache nodeCache = getNodeCache();
        return nodeCache != null ? nodeCache.getLogGraph() : null;
    }

    /**
     * The log graph of the open repository whose root is the environment's directory; null when
     * no such repository is open or its log is not loaded.
     */
    @Override
    @Nullable
    public synchronized LogGraphCache getLogGraph(@NotNull GitEnvironment environment) {
        for (RepositoryTreeModel model : models) {
            for (OpenRepository repository : model.getRepositories()) {
                NodeCache nodeCache = repository.getNodeCache();
                if (nodeCache.getRepository().getRoot().getPath().equals(environment.getPath())) {
                    return nodeCache.getLogGraph();
                }
            }
        }
        return null;
    }

    /**
     * Forgets every model, the selection and what was loaded for them.
     */
    public synchronized void clear() {
        models.clear();
        selected = null;
        reviewStates.clear();
        fileSets.clear();
    }

    @Override
    @Nullable
    public synchronized ReviewState get(@NotNull GitEnvironment environment) {
        return reviewStates.get(environment);
    }

    @Override
    public synchronized void put(@NotNull GitEnvironment environment, @NotNull ReviewState state) {
        reviewStates.put(environment, state);
    }

    /**
     * The file lists the Files view keeps per repository while another one is shown; get gives
     * null for a repository none was stored for.
     */
    @NotNull
    public CommitFileSetCache getFileSets() {
        return new CommitFileSetCache() {
            @Override
            @Nullable
            public CommitFileSet get(@NotNull GitEnvironment repository) {
                synchronized (TreeModelStore.this) {
                    return fileSets.get(repository);
                }
            }

            @Override
            public void put(@NotNull GitEnvironment repository, @Nullable CommitFileSet fileSet) {
                synchronized (TreeModelStore.this) {
                    fileSets.put(repository, fileSet);
                }
            }
        };
    }

    private void fire(boolean selectionChanged, @NotNull List<OpenRepository> opened) {
        Pair<Boolean, List<OpenRepository>> change = new Pair<>(selectionChanged, opened);
        for (Consumer<Pair<Boolean, List<OpenRepository>>> listener : listeners) {
            listener.accept(change);
        }
    }

    /** The working-tree status of the selected repository; null when none is shown. */
    @Nullable
    @Override
    public WorkingTreeStatus getWorkingTreeStatus() {
        OpenRepository repository = getSelectedModel();
        return repository != null ? workingTreeScans.getStatus(repository.getNodeCache().getRepository().getRoot()) : null;
    }
}
