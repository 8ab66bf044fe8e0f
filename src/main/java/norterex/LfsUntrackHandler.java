/*
 * Offers the first selected file's pattern for editing, asks the user which pattern Git-LFS should
 * stop storing, and runs "git lfs untrack" with it. It is enabled only when the selection belongs
 * to a repository.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > LFS > Untrack: asks for a tracked pattern and stops Git-LFS from storing the matching
 * files ("git lfs untrack PATTERN").
 */
final class LfsUntrackHandler implements SelectionActionHandler {
    private final ActionContext context;

    LfsUntrackHandler(@NotNull ActionContext context, @NotNull ActionContext context2, @NotNull RepositoryViewState viewState) {
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.repository(selection) != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final GitEnvironment root = LocalChanges.repository(selection);
        final List<Labelled> files = LocalChanges.selectedFiles(selection);
        // The initial text is empty when no file is selected; otherwise it is the first pattern
        // produced for the first selected file only.
        final String initial = files.isEmpty() ? "" : IgnoreAction.patterns(files.subList(0, 1), 2).get(0);
        final String pattern = LocalChanges.dialogs().askText("Untrack from LFS", "The pattern Git-LFS should no longer store:", initial,
                context.getUiContext());
        // The repository is read before the dialog opens, so it may be null here; a cancelled
        // (null) or blank answer does nothing.
        if (root != null && pattern != null && !pattern.isBlank()) {
            // Surrounding spaces are trimmed, so " *.psd " is untracked as "*.psd".
            LocalChanges.run(context, LfsTrackHandler.lfs(root, "untrack", pattern.trim()), "LFS Untrack");
        }
    }
}
