package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > LFS > Track: asks for a file pattern (the extension of the selected file, if any) and
 * lets Git-LFS store the matching files ("git lfs track PATTERN", which writes .gitattributes).
 * Without Git-LFS installed, git's message is shown.
 */
final class LfsTrackHandler implements SelectionActionHandler {
    private final ActionContext context;

    LfsTrackHandler(@NotNull ActionContext context, @NotNull CommitSelection commitSelection, @NotNull ActionContext context2,
                    @NotNull RepositoryViewState viewState) {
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
        final String initial = files.isEmpty() ? "" : IgnoreAction.patterns(files.subList(0, 1), 2).get(0);
        final String pattern = LocalChanges.dialogs().askText("Track with LFS", "The pattern of the files Git-LFS should store:", initial,
                context.getUiContext());
        if (root != null && pattern != null && !pattern.isBlank()) {
            LocalChanges.run(context, lfs(root, "track", pattern.trim()), "LFS Track");
        }
    }

    /** "git lfs SUBCOMMAND ARGUMENT". */
    @NotNull
    static LocalGitJob lfs(@NotNull GitEnvironment root, @NotNull String subcommand, @NotNull String argument) {
        return new LocalGitJob(root, "lfs", List.of(subcommand, argument), "lfs");
    }
}
