package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the repositories selected in a window: enabled as {@link #hasSelection} decides
 * from the selection, which it follows, and running {@link #revertSelection} when triggered.
 */
public abstract class SelectionFlow extends LoggingInit {
    protected final ItemSelectionModel selection;
    protected final Services flowServices;

    protected SelectionFlow(@NotNull ItemSelectionModel selection, @NotNull Services services) {
        this.selection = selection;
        this.flowServices = services;
    }

    protected abstract boolean hasSelection(@NotNull ItemSelectionModel selection);

    protected abstract void revertSelection(@NotNull ItemSelectionModel selection);

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && hasSelection(selection);
    }

    @Override
    protected void perform() {
        revertSelection(selection);
    }
}
