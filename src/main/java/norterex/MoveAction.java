package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > Move: moves the selected files into another directory of the repository ("git mv
 * files... DIRECTORY"); the command and its output go to the window's output view.
 */
final class MoveAction extends SelectedFilesAction {
    private final RepositoryCommandRunner commandRunner;

    MoveAction(@NotNull ItemSelectionModel model, @NotNull ActionContext context2, @NotNull ActionContext ctx,
               @NotNull WorkingTree workingTree, @NotNull RepositoryState repoState, @NotNull RepositoryCommandRunner commandRunner) {
        super(model, ctx);
        this.commandRunner = commandRunner;
        setText("Move...");
        initialize();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final List<Labelled> files = LocalChanges.selectedFiles(model);
        if (files.isEmpty()) {
            return;
        }
        final RepoPath parent = files.get(0).getPath().getParent();
        final String directory = LocalChanges.dialogs().askText("Move", "Move the " + files.size()
                + " selected file(s) to the directory (relative to the repository root):", parent != null ? parent.getPath() : "", ctx.getUiContext());
        if (directory == null) {
            return;
        }
        commandRunner.run(files.get(0).getEnvironment(), "mv", moveArguments(files, directory.trim()), null);
    }

    /** "files... DIRECTORY/", the directory relative to the repository root ("." for the root). */
    @NotNull
    static List<String> moveArguments(@NotNull List<? extends Labelled> files, @NotNull String directory) {
        final List<String> args = new ArrayList<>(LocalChanges.paths(files));
        args.add(directory.isEmpty() ? "." : directory.endsWith("/") ? directory : directory + "/");
        return args;
    }
}
