package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Details item of a branch's context menu in a repository window: shows the current branch of
 * the selected repository with its upstream, how far they are apart, and its last commit.
 */
final class ShowDetailsAction extends SelectionAction {
    ShowDetailsAction(@NotNull ItemSelectionModel model, @NotNull NotesStore notes, @NotNull PopupPanelRegistry panels, @NotNull ActionContext ctx) {
        super(model, ctx);
        setText("Details");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return model.getSingleItem() != null;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final String details = getDetails(ctx.getServiceLocator().getCommandLauncher(), model.requireSingleItem());
        MessageDialogs.showMessage("branchDetails", "Branch Details", model.requireSingleItem().getPath().toString(), details, true, ctx.getUiContext());
    }

    /**
     * The branch line of git status (branch, upstream, ahead and behind) and the last commit.
     */
    @NotNull
    static String getDetails(@NotNull FileOps executor, @NotNull RepoRoot repository) {
        final String status = CompareHandler.git(executor, repository.getPath(), "status", List.of("--short", "--branch", "--untracked-files=no"));
        final String branch = status.lines().findFirst().orElse("").replaceFirst("^## ", "");
        final String commit = CompareHandler.git(executor, repository.getPath(), "log", List.of("-1", "--format=%H%n%an <%ae>%n%ad%n%n%B"));
        return "Branch: " + branch + "\n\nLast commit: " + commit.strip();
    }
}
