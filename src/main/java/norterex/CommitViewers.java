package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the commit viewers the log window opens for a target.
 */
public final class CommitViewers {
    private CommitViewers() {
    }

    /**
     * A viewer of the target that follows the window's commit selection and builds its details
     * with the given factory.
     */
    @NotNull
    public static CommitViewer create(@NotNull ViewerTarget target, @NotNull LogView view, @NotNull Object detailsFactory, @NotNull LogSelectionController selection) {
        return new SelectionViewer(target, view, detailsFactory, selection);
    }

    private static final class SelectionViewer implements CommitViewer {
        private final ViewerTarget target;
        private final LogView view;
        private final Object detailsFactory;
        private final LogSelectionController selection;

        SelectionViewer(@NotNull ViewerTarget target, @NotNull LogView view, @NotNull Object detailsFactory, @NotNull LogSelectionController selection) {
            this.target = target;
            this.view = view;
            this.detailsFactory = detailsFactory;
            this.selection = selection;
        }
    }
}
