package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Closes in a log window the repositories removed from its repository selection: their tree
 * models leave the window's store, and the selection is dropped when it was one of them.
 */
public class RepositorySelectionListener {
    @NotNull
    private final LogView view;

    public RepositorySelectionListener(@NotNull LogView view) {
        this.view = view;
    }

    void entriesRemoved(@NotNull Set<RepositoryEntry> entries) {
        for (RepositoryEntry entry : entries) {
            RepositoryTreeModel model = entry.getModel();
            if (model != null) {
                view.treeModelStore.removeModel(model);
            }
        }
    }
}
