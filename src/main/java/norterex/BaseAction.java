package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A context-menu action of a list view: the menu hands it the event of its opening ({@link
 * #update}), which says whether the item is shown and enabled and is what a trigger performs on.
 */
abstract class BaseAction extends LoggingInit {
    @NotNull
    protected final Context context;
    @Nullable
    private ActionEvent event;

    protected BaseAction(@NotNull ActionContext context) {
        this.context = new Context(context);
    }

    public abstract boolean isEnabled(@NotNull ActionEvent event);

    public abstract boolean isVisible(@NotNull ActionEvent event);

    public abstract void perform(@NotNull ActionEvent event);

    /** Takes the event of the menu now opening; false when the action is not shown for it. */
    final boolean update(@NotNull ActionEvent event) {
        this.event = event;
        setEnabled(isEnabled(event));
        return isVisible(event);
    }

    @Override
    protected void execute() {
        if (event != null) {
            perform(event);
        }
    }

    /** Asks over the window whether to go on with the repository's action. */
    protected boolean confirm(@NotNull RepoRoot repoRoot, @NotNull String prompt, @NotNull UiContext ui) {
        return MessageDialogs.confirm("confirm", repoRoot.getPath().getFileName().toString(), prompt, null, getName().replace("...", ""), false, ui);
    }

    /** The window's context as these actions use it. */
    static final class Context {
        @NotNull
        private final ActionContext context;

        Context(@NotNull ActionContext context) {
            this.context = context;
        }

        @NotNull
        UiContext getUiContext() {
            return context.getUiContext();
        }

        /** The context the window's operations run in: its job runner, their messages over the window. */
        @NotNull
        ActionContext getOperationContext() {
            return context;
        }
    }
}
