package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppEnvironment;

/**
 * Local > Commit... and the Commit button: opens the commit dialog ({@link CommitChangesDialog}) of
 * the selected repository's changes, which commits the checked files with the message typed there
 * (the repository's draft at first), or amends the last commit.
 */
final class CommitMenuAction extends SelectionAction {
    CommitMenuAction(@NotNull ItemSelectionModel model, @NotNull LogEntry logEntry, @NotNull ActionContext ctx, @NotNull AppEnvironment env,
                     @NotNull ActionContext context2) {
        super(model, ctx);
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return LocalChanges.repository(model) != null;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final GitEnvironment root = LocalChanges.repository(model);
        if (root != null) {
            CommitPresenter.open(root, List.of(), ctx);
        }
    }
}
