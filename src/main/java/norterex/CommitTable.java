package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit table of the log window's graph pane: its selected nodes, its menus, default action
 * and the listeners told about selection and focus.
 */
public final class CommitTable {
    private final List<CommitTableListener> selectionListeners = new CopyOnWriteArrayList<>();
    private final List<SelectionChangeListener> selectionChangeListeners = new CopyOnWriteArrayList<>();
    private final List<Listener> activationListeners = new CopyOnWriteArrayList<>();
    private final List<Listener> deactivationListeners = new CopyOnWriteArrayList<>();
    private final CommitFilter filter;
    private Set<LogNode> selectedNodes = Collections.emptySet();
    @Nullable
    private GraphModel model;
    @Nullable
    private CommitTableMenu menuProvider;
    @Nullable
    private LoggingInit defaultAction;
    @Nullable
    private Menu2 contextMenu;
    @Nullable
    private Path rootPath;
    private boolean initialized;

    public CommitTable(@NotNull CommitFilter filter) {
        this.filter = filter;
    }

    public void addSelectionListener(@NotNull CommitTableListener listener) {
        selectionListeners.add(listener);
    }

    public void addSelectionChangeListener(@NotNull SelectionChangeListener listener) {
        selectionChangeListeners.add(listener);
    }

    /**
     * Told when the table gets the focus.
     */
    public void addActivationListener(@NotNull Listener listener) {
        activationListeners.add(listener);
    }

    /**
     * Told when the table loses the focus.
     */
    public void addDeactivationListener(@NotNull Listener listener) {
        deactivationListeners.add(listener);
    }

    public void fireActivated(boolean active, @NotNull Event event) {
        for (Listener listener : active ? activationListeners : deactivationListeners) {
            listener.handleEvent(event);
        }
    }

    /**
     * Null until the graph controller sets a model.
     */
    @Nullable
    public GraphModel getModel() {
        return model;
    }

    public void setModel(@Nullable GraphModel model) {
        this.model = model;
    }

    @NotNull
    public Set<LogNode> getSelectedNodes() {
        return selectedNodes;
    }

    /**
     * Keeps the order of the given nodes and tells the selection change listeners.
     */
    public void setSelectedNodes(@NotNull Set<LogNode> nodes) {
        selectedNodes = Collections.unmodifiableSet(new LinkedHashSet<>(nodes));
        for (SelectionChangeListener listener : selectionChangeListeners) {
            listener.selectionChanged();
        }
    }

    public void setMenuProvider(@NotNull CommitTableMenu menuProvider) {
        this.menuProvider = menuProvider;
    }

    @NotNull
    public CommitFilter getFilter() {
        return filter;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Repaints from the model; tells the selection change listeners, as the selected rows may show
     * other data now.
     */
    public void refresh() {
        for (SelectionChangeListener listener : selectionChangeListeners) {
            listener.selectionChanged();
        }
    }

    /**
     * Run on a double click or Enter.
     */
    public void setDefaultAction(@Nullable LoggingInit action) {
        defaultAction = action;
    }

    @Nullable
    public LoggingInit getDefaultAction() {
        return defaultAction;
    }

    public void setContextMenu(@Nullable Menu2 menu) {
        contextMenu = menu;
    }

    @Nullable
    public Menu2 getContextMenu() {
        return contextMenu;
    }

    /**
     * The working tree root the table's paths are relative to.
     */
    public void setRootPath(@Nullable Path rootPath) {
        this.rootPath = rootPath;
    }

    @Nullable
    public Path getRootPath() {
        return rootPath;
    }
}
