package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The action of a handler: enabled while the handler applies to the window's selection (checked
 * again whenever the selection changes), and running the handler on the selection when triggered.
 */
public class HandlerAction extends LoggingInit {
    private final SelectionActionHandler handler;
    private final ItemSelectionModel selection;

    public HandlerAction(@NotNull SelectionActionHandler handler, @NotNull ItemSelectionModel selection) {
        this.handler = handler;
        this.selection = selection;
        selection.addListener(this::updateEnabled);
    }

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && handler.isEnabled(selection);
    }

    @Override
    protected void execute() {
        handler.perform(selection);
    }
}
