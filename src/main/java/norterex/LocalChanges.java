package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Local menu's handlers share: the selected files and the repository of a window's
 * selection, and the running of their jobs in the window's job runner, whose failure or result is
 * shown in the window.
 */
final class LocalChanges {
    private LocalChanges() {
    }

    /** The dialogs of handlers that are given none: SWT dialogs over the window. */
    @NotNull
    static ActionDialogs dialogs() {
        return new SwtActionDialogs();
    }

    /** The selected entries of the change list that are files of a repository. */
    @NotNull
    static List<Labelled> selectedFiles(@NotNull ItemSelectionModel selection) {
        final List<Labelled> files = new ArrayList<>();
        for (Object item : selection.getChangeList().getItems()) {
            if (item instanceof Labelled labelled && !labelled.getPath().isRoot()) {
                files.add(labelled);
            }
        }
        return files;
    }

    /** The repository the selection is in: the single selected one, else that of the first selected file. */
    @Nullable
    static GitEnvironment repository(@NotNull ItemSelectionModel selection) {
        final ScannedRepo single = selection.getSingleItem();
        if (single != null) {
            return single;
        }
        final List<Labelled> files = selectedFiles(selection);
        return files.isEmpty() ? null : files.get(0).getEnvironment();
    }

    /** The repository paths of the files, as git takes them after "--". */
    @NotNull
    static List<String> paths(@NotNull List<? extends Labelled> files) {
        final List<String> paths = new ArrayList<>();
        for (Labelled file : files) {
            paths.add(file.getPath().getPath());
        }
        return paths;
    }

    /** "options... -- paths..." */
    @NotNull
    static List<String> arguments(@NotNull List<String> options, @NotNull List<? extends Labelled> files) {
        final List<String> args = new ArrayList<>(options);
        args.add("--");
        args.addAll(paths(files));
        return args;
    }

    /**
     * Runs the job in the window's job runner; a failure (git's message) or the job's result is
     * shown over the window afterwards.
     */
    @NotNull
    static CompletableFuture<OperationResult> run(@NotNull ActionContext context, @NotNull GitOperation job, @NotNull String name) {
        return GitJob.report(context.getJobRunner().submit(job, new JobOptions(name)), context.getUiContext());
    }
}
