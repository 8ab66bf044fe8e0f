package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Squash and Squash All: asks for the message of the joined commit, then joins the last
 * commit into its parent, or all commits the upstream does not have yet (see
 * {@link SquashHandler}).
 */
class SquashAction extends SelectionAction {
    private final boolean all;

    SquashAction(boolean all, @NotNull ItemSelectionModel model, @NotNull LogEntry logEntry, @NotNull AppEnvironment env, @NotNull ActionContext ctx,
                 @NotNull ActionContext context2, @NotNull NotesStore notes, @NotNull RefStore refStore) {
        this(all, model, ctx);
    }

    protected SquashAction(boolean all, @NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        this.all = all;
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return SquashHandler.canSquash(model.requireSingleItem());
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return model.getSingleItem() != null;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        askAndSquash(ctx, model.requireSingleItem(), all);
    }

    /**
     * Asks for the subject of the joined commit (empty keeps the joined messages only) and squashes.
     */
    private static void askAndSquash(@NotNull ActionContext ctx, @NotNull RepoRoot repository, boolean all) {
        final InputDialog dialog = new InputDialog("", all ? "sgSquashAll" : "sgSquash", Icons.defaultIcon(), all ? "Squash All" : "Squash",
                all ? "Join all commits the upstream does not have yet into one. Enter the subject of the new commit (optional)."
                        : "Join the last commit into its parent. Enter the subject of the new commit (optional).", ctx.getUiContext()) {
            @Override
            protected void validateInput(String text, @NotNull String initialText) {
            }
        };
        RepositoryJobHandler.open(dialog, subject -> SquashHandler.squash(ctx, repository, all, subject));
    }
}
