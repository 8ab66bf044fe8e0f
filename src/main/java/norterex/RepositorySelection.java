package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories added to a log window, one entry each, and the entries selected among them.
 * New entries are handed to the callback, which opens them. Change listeners run once per change,
 * or once at the end of an update batch that changed something.
 */
public final class RepositorySelection {
    @NotNull
    private final RepoLister lister;
    @NotNull
    private final RepositorySelectionCallback callback;
    private final Map<Repository2, RepositoryEntry> entries = new LinkedHashMap<>();
    private final Set<RepositoryEntry> selectedEntries = new LinkedHashSet<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private final List<RepositorySelectionListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Action> actions = new ArrayList<>();
    private final UpdateBatch updateBatch = new UpdateBatch(this::fireIfChanged);
    @Nullable
    private RepositoryNode root;
    @Nullable
    private RepositoryTreeHandler treeHandler;
    private boolean changed;

    private RepositorySelection(@NotNull RepoLister lister, @NotNull RepositorySelectionCallback callback) {
        this.lister = lister;
        this.callback = callback;
    }

    /**
     * The hosting and upstream lookups answer for a repository location; they and the recent
     * list and layout context are what the repositories pane shows beside each entry.
     */
    @NotNull
    public static RepositorySelection create(@NotNull RepoLister lister, @NotNull Function<RepositoryLocation, HostingInfo> hostingLookup, @NotNull RecentRepositories recentRepositories,
            @NotNull RepositorySelectionCallback callback, @NotNull Function<RepositoryLocation, RemoteTracking> upstreamLookup, @NotNull LayoutContext layoutContext) {
        return new RepositorySelection(lister, callback);
    }

    /**
     * Builds the tree of the known repositories the entries' nodes belong to.
     */
    public void initialize() {
        root = RepositoryNode.createRoot(lister);
    }

    public void setTreeHandler(@NotNull RepositoryTreeHandler treeHandler) {
        this.treeHandler = treeHandler;
    }

    /**
     * An action offered for the selected entries.
     */
    public void addAction(@NotNull Action action) {
        actions.add(action);
    }

    public void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    /**
     * @param first whether the listener is told before the ones added earlier
     */
    public void addListener(@NotNull RepositorySelectionListener listener, boolean first) {
        if (first) {
            listeners.add(0, listener);
        } else {
            listeners.add(listener);
        }
    }

    @NotNull
    public UpdateBatch getUpdateBatch() {
        return updateBatch;
    }

    /**
     * Drops the keyboard focus from the entries, so a later key press goes to the other pane.
     */
    public void clearFocus() {
        if (treeHandler != null) {
            treeHandler.clearFocus();
        }
    }

    /**
     * Adds an entry for each repository that has none yet and hands it to the callback. Returns
     * the repositories that were added.
     */
    @NotNull
    public Set<Repository2> addRepositories(@NotNull Set<Repository2> repositories) {
        Set<Repository2> added = new LinkedHashSet<>();
        RepositoryNode rootNode = Assertions.notNull(root);
        for (Repository2 repository : repositories) {
            if (entries.containsKey(repository)) {
                continue;
            }
            RepositoryEntry entry = new RepositoryEntry(rootNode.addChild(repository), repository::getPath, null);
            entries.put(repository, entry);
            added.add(repository);
            callback.open(entry, repository);
        }
        if (!added.isEmpty()) {
            changed();
        }
        return added;
    }

    /**
     * Removed entries leave the selection, and the listeners are told about them.
     */
    public void removeRepositories(@NotNull Set<Repository2> repositories) {
        Set<RepositoryEntry> removed = new LinkedHashSet<>();
        for (Repository2 repository : repositories) {
            RepositoryEntry entry = entries.remove(repository);
            if (entry == null) {
                continue;
            }
            removed.add(entry);
            selectedEntries.remove(entry);
            Assertions.notNull(entry.getNode()).remove();
        }
        if (removed.isEmpty()) {
            return;
        }
        for (RepositorySelectionListener listener : listeners) {
            listener.entriesRemoved(removed);
        }
        changed();
    }

    /**
     * Selects the entries of these repositories; repositories without an entry are skipped.
     */
    public void selectRepositories(@NotNull Set<Repository2> repositories) {
        Set<RepositoryEntry> selection = new LinkedHashSet<>();
        for (Repository2 repository : repositories) {
            RepositoryEntry entry = entries.get(repository);
            if (entry != null) {
                selection.add(entry);
            }
        }
        setSelection(selection);
    }

    public void selectEntry(@NotNull RepositoryEntry entry) {
        setSelection(Collections.singleton(entry));
    }

    /**
     * Selects the entry of the descriptor's repository once it has one, so a submodule shows
     * below its opened root.
     */
    public void revealRepository(@NotNull RepositoryDescriptor descriptor) {
        for (Map.Entry<Repository2, RepositoryEntry> entry : entries.entrySet()) {
            if (descriptor.getPath().startsWith(entry.getKey().getPath())) {
                selectEntry(entry.getValue());
                return;
            }
        }
    }

    @NotNull
    public Set<Repository2> getSelectedRepositories() {
        Set<Repository2> result = new LinkedHashSet<>();
        for (Map.Entry<Repository2, RepositoryEntry> entry : entries.entrySet()) {
            if (selectedEntries.contains(entry.getValue())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    @NotNull
    public Set<RepositoryEntry> getSelectedEntries() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(selectedEntries));
    }

    /**
     * The selected entry when exactly one is selected, else null.
     */
    @Nullable
    public RepositoryEntry getSelectedEntry() {
        return selectedEntries.size() == 1 ? selectedEntries.iterator().next() : null;
    }

    @NotNull
    public Set<RepositoryEntry> getEntries() {
        return new LinkedHashSet<>(entries.values());
    }

    /**
     * The tree models of the entries that have one.
     */
    @NotNull
    public Set<RepositoryTreeModel> getModels() {
        Set<RepositoryTreeModel> models = new LinkedHashSet<>();
        for (RepositoryEntry entry : entries.values()) {
            if (entry.getModel() != null) {
                models.add(entry.getModel());
            }
        }
        return models;
    }

    /**
     * The entry whose tree model holds the repository, or null.
     */
    @Nullable
    public RepositoryEntry findEntry(@NotNull OpenRepository repository) {
        for (RepositoryEntry entry : entries.values()) {
            if (entry.getModel() == repository.getModel()) {
                return entry;
            }
        }
        return null;
    }

    public void dispose() {
        changeListeners.clear();
        listeners.clear();
        selectedEntries.clear();
        entries.clear();
    }

    private void setSelection(@NotNull Set<RepositoryEntry> selection) {
        if (selectedEntries.equals(selection)) {
            return;
        }
        selectedEntries.clear();
        selectedEntries.addAll(selection);
        changed();
    }

    private void changed() {
        changed = true;
        if (!updateBatch.isActive()) {
            fireIfChanged();
        }
    }

    private void fireIfChanged() {
        if (!changed) {
            return;
        }
        changed = false;
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }
}
