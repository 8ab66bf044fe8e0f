/*
 * Menu action that renames a local branch. isVisible and isEnabled check the selection model's
 * branch view, stash state and selection kind. perform confirms a selection and calls
 * renameBranch, which takes the selected branch or else the HEAD ref, asserts that it is local,
 * and opens a RenameBranchDialog. The dialog's handler runs the rename job on confirm.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renames the selected branch.
 */
public final class RenameBranchAction extends SelectionAction {

    /**
     * Gets if the given branch is renameable.
     *
     * @param branch The branch, <tt>null</tt> if none selected.
     * @return <tt>true</tt>, if the branch is renameable.
     */
    public static boolean isRenamable(@Nullable BranchItem branch) {
        // A null branch, or a ref whose isLocal is false, cannot be renamed.
        return branch != null && branch.getRef().isLocal();
    }

    /**
     * The ref renamed here is the selected branch item's, else the repository's current branch.
     */
    public static void renameBranch(BranchSelection selection, JobRunner jobRunner, UiContext uiContext) {
        GitEnvironment env = selection.getEnvironment();
        RepoRoot repoConfig = selection.getRepository();
        BranchItem branch = selection.getBranchItem();
        // With no branch item selected, the repository's HEAD ref is renamed.
        renameBranch(branch != null ? branch.getRef() : repoConfig.getHeadRef(), env,
            selection.getBranchStore(), jobRunner, uiContext);
    }

    public static void renameBranch(RefName branch, GitEnvironment env, BranchStore branchStore,
                                    JobRunner jobRunner, UiContext uiContext) {
        // Callers must pass a local ref. Its short name is the dialog's starting text and also
        // appears in the prompt.
        Assertions.check(branch.isLocal());
        String oldName = branch.getShortName();
        RenameBranchDialog dialog = new RenameBranchDialog(oldName, branchStore,
            "Rename branch",
            "Enter the new name for the branch '" + oldName + "'.", uiContext);
        // The handler gets the dialog so it can read the entered name on confirm.
        dialog.open(new RenameBranchHandler(dialog, jobRunner, env, branch));
    }

    public RenameBranchAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        // When branches are shown, an unavailable stash state disables the action first. Then a
        // selected branch item decides on its own; without one, a detached state, a remote
        // selection or a disabled stash state disables the action.
        if (model.isShowBranches()) {
            if(!model.getStashState().isAvailable()) {
                return false;
            }
            BranchSelection selection = model.getStatusState();
            BranchItem branch = selection.getBranchItem();
            if (branch != null) {
                return isRenamable(branch);
            }
            if(selection.isDetached()) {
                return false;
            }
            return model.getStashState().isEnabled() && !selection.isRemote();
        } else {
            return false;
        }
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        if (model.isShowBranches()) {
            BranchSelection selection = model.getStatusState();
            // A bare selection hides the action; otherwise it is visible only for a local
            // selection.
            if (selection.isBare()) {
                return false;
            }
            return selection.isLocal();
        } else {
            return false;
        }
    }

    /**
     * Returns 1 if a branch can be selected in the given model, otherwise -1.
     *
     * @param model The model.
     * @return 1 or -1.
     */
    protected int getSelectionValue(@NotNull ItemSelectionModel model) {
        return model.canSelect(null, true, false, false) ? 1 : -1;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        // If no branch can be selected, the action ends without opening the dialog.
        if (!model.canSelect("Select the branch to rename.", true, false, false)) {
            return;
        }

        renameBranch(model.getStatusState(), ctx.getJobRunner(), ctx.getUiContext());
    }
}
