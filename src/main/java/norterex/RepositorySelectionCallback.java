package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens each repository added to a log window's repository selection. A pending open request
 * for that repository or a submodule below it is used up here: its descriptor, commit and
 * parameters are opened, and the result is selected.
 */
public final class RepositorySelectionCallback {
    @NotNull
    private final LogView view;

    public RepositorySelectionCallback(@NotNull LogView view) {
        this.view = view;
    }

    /**
     * Gives the entry its tree model and schedules the task that opens the repository.
     */
    void open(@NotNull RepositoryEntry entry, @NotNull Repository2 repository) {
        Path path = repository.getPath();
        RepositoryDescriptor descriptor = new RepositoryDescriptor(path, path.toString(), RepositoryDescriptor.Kind.ROOT, null);
        PendingOpenRequest request = view.pendingOpenRequest;
        if (request != null && request.getDescriptor().getPath().startsWith(path)) {
            view.pendingOpenRequest = null;
            RepositoryDescriptor root = request.getDescriptor();
            while (root.getParent() != null) {
                root = root.getParent();
            }
            RepositoryTreeModel model = new RepositoryTreeModel(root);
            entry.setModel(model);
            view.taskQueue.schedule(view.createOpenTask(model, request.getDescriptor(), request.getCommit(), request.getParameters(), true));
            return;
        }
        RepositoryTreeModel model = new RepositoryTreeModel(descriptor);
        entry.setModel(model);
        view.taskQueue.schedule(view.createOpenTask(model, descriptor, null, new OpenParameters(null, null), false));
    }
}
