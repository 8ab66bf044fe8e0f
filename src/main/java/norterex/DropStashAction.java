/*
 * Drops the stashes selected on a repository node once the user confirms, passing them to
 * DropStashRunner with the action context's operation and UI contexts.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DropStashAction
    extends BaseAction
{

    public DropStashAction(@NotNull ActionContext context)
    {
        super(context);
    }

    @Override
    public boolean isEnabled(@NotNull ActionEvent event) {
        return event.getSelection().hasSelection();
    }

    @Override
    public boolean isVisible(@NotNull ActionEvent event) {
        // Hidden unless a repository is selected and its node has stashes.
        if (event.isRepoSelected())
            return event.getNode().hasStashes();
        else
            return false;
    }

    @Override
    public void perform(@NotNull ActionEvent event) {
        List stashes = event.getNode().getSelectedStashes();
        // An empty stash list shows a hint and stops before any prompt or repository lookup.
        if (stashes.isEmpty())
        {
            event.showMessage("Select the stash to drop.");
            return;
        }
        RepoRoot repoRoot = Assertions.notNull(event.getRepoRoot());
        UiContext ui = context.getUiContext();
        if (!confirm(repoRoot, Prompts.dropStash(), ui))
            return;
        DropStashRunner.run(stashes, repoRoot, context.getOperationContext(), ui);
    }
}
