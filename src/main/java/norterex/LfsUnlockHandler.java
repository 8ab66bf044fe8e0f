/*
 * Runs git lfs unlock on exactly one selected file, through the same job and runner as LFS Lock.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > LFS > Unlock: releases the LFS lock of the selected file ("git lfs unlock FILE").
 */
final class LfsUnlockHandler implements SelectionActionHandler {
    private final ActionContext context;

    LfsUnlockHandler(@NotNull ActionContext context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.selectedFiles(selection).size() == 1;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final List<Labelled> files = LocalChanges.selectedFiles(selection);
        // perform checks the count again itself, so a call with none or several files selected
        // does nothing.
        if (files.size() == 1) {
            // The repository-relative path, e.g. docs/a.bin, is the argument.
            LocalChanges.run(context, LfsTrackHandler.lfs(files.get(0).getEnvironment(), "unlock", files.get(0).getPath().getPath()), "LFS Unlock");
        }
    }
}
