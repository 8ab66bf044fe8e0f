package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action of a repository window that works on the window's selection: subclasses say when it
 * applies to the selection and is shown, and what it does with it. Enabled and visible are read
 * again whenever the selection changes, once the subclass has called {@link #initialize()}.
 */
public abstract class SelectionAction extends LoggingInit {
    protected final ItemSelectionModel model;
    protected final ActionContext ctx;

    protected SelectionAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        this.model = model;
        this.ctx = ctx;
    }

    /**
     * Called at the end of the subclass constructor, when the subclass can answer the selection
     * questions: starts following the selection.
     */
    protected final void initialize() {
        model.addListener(this::updateEnabled);
        updateEnabled();
    }

    protected abstract boolean isEnabled(@NotNull ItemSelectionModel model);

    protected abstract boolean isVisible(@NotNull ItemSelectionModel model);

    protected abstract void perform(@NotNull ItemSelectionModel model);

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && isVisible(model) && isEnabled(model);
    }

    /**
     * Whether the action is shown for the current selection.
     */
    public boolean isVisible() {
        return isVisible(model);
    }

    @Override
    protected void execute() {
        perform(model);
    }
}
