package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log window's listener on its commit table's selection (not the {@link GraphSelectionListener}
 * that reveals rows of a graph table).
 */
final class CommitTableListener {
    @NotNull
    private final LogView view;

    CommitTableListener(@NotNull LogView view) {
        this.view = view;
    }
}
