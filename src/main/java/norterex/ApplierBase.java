package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the repository selected in a list view to a target: the selection is read on the
 * user-interface thread and the apply is handed to a callback, which runs it (off that thread).
 */
abstract class ApplierBase {
    @NotNull
    private final ListView view;

    protected ApplierBase(@NotNull ListView view) {
        this.view = view;
    }

    /** Reads the view's current selection now and lets the callback run its apply. */
    public void run(@NotNull ApplyCallback callback) {
        ApplicationThread.assertUiThread();
        if (view.isDisposed()) {
            return;
        }
        final Object current = view.getCurrentSelection();
        final RepositoryHolder value = current instanceof RepoNodeValue nodeValue ? (RepositoryHolder) nodeValue.getItem() : null;
        final boolean single = view.getSelectedNodes().size() == 1;
        callback.run(() -> applyValue(value, single));
    }

    /** Applies the selected repository (null for none); single is true for exactly one selected node. */
    protected abstract void applyValue(@Nullable RepositoryHolder value, boolean single);
}
