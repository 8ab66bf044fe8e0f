/*
 * Local > Rename... action that works on exactly one selected file: it asks for a new name, joins
 * it with the file's parent directory and runs "git mv" with the old and new repository paths
 * through the command runner.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > Rename: gives the selected file a new name in its directory ("git mv OLD NEW"); the
 * command and its output go to the window's output view.
 */
final class RenameAction extends SelectionAction {
    private final RepositoryCommandRunner commandRunner;

    RenameAction(@NotNull ItemSelectionModel model, @NotNull ActionContext context2, @NotNull NotesStore notes,
                 @NotNull ActionContext ctx, @NotNull RepositoryCommandRunner commandRunner) {
        super(model, ctx);
        this.commandRunner = commandRunner;
        setText("Rename...");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        // Exactly one selected file enables the action; none or several disable it.
        return LocalChanges.selectedFiles(model).size() == 1;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final List<Labelled> files = LocalChanges.selectedFiles(model);
        // The selection is checked again because it can change between the enabled check and the
        // call.
        if (files.size() != 1) {
            return;
        }
        final RepoPath path = files.get(0).getPath();
        final String name = LocalChanges.dialogs().askText("Rename", "The new name of '" + path.getName() + "':", path.getName(), ctx.getUiContext());
        // null means the dialog was cancelled; a blank name, or one equal to the current name once
        // trimmed, runs nothing.
        if (name == null || name.isBlank() || name.trim().equals(path.getName())) {
            return;
        }
        final RepoPath parent = path.getParent();
        // The trimmed name is placed next to the file: "src/a.txt" renamed to " b.txt " gives
        // "src/b.txt", and a top-level "a.txt" gives "b.txt".
        final String target = parent == null || parent.isRoot() ? name.trim() : parent.getPath() + "/" + name.trim();
        commandRunner.run(files.get(0).getEnvironment(), "mv", List.of(path.getPath(), target), null);
    }
}
