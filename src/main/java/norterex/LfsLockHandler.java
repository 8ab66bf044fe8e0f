package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > LFS > Lock: locks the selected file on the LFS server of the remote ("git lfs lock
 * FILE"), so that others can't push changes of it.
 */
final class LfsLockHandler implements SelectionActionHandler {
    private final ActionContext context;

    LfsLockHandler(@NotNull ActionContext context, @NotNull ActionContext context2, @NotNull CommitSelection commitSelection) {
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.selectedFiles(selection).size() == 1;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final List<Labelled> files = LocalChanges.selectedFiles(selection);
        if (files.size() == 1) {
            LocalChanges.run(context, LfsTrackHandler.lfs(files.get(0).getEnvironment(), "lock", files.get(0).getPath().getPath()), "LFS Lock");
        }
    }
}
