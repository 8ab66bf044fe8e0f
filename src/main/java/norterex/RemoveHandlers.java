/*
 * Builds the selection handlers behind Local > Remove and Local > Delete, and the two jobs they
 * run. Each handler reads the selected files through LocalChanges, asks the user through
 * LocalChanges.dialogs(), then passes a GitOperation to LocalChanges.run. Each job takes its own
 * copy of the file list, runs in the first file's environment and reports the change to the prompt
 * policy once its work succeeds. The combined handler decides per call whether to delete the files
 * or trigger the discard-commit action, so its enabled state covers both cases.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Local > Remove: takes the selected files out of version control ("git rm", through
 * {@link RemoveCommand}), keeping them on disk or deleting them as the user chooses; and Local >
 * Delete: deletes the selected files (and directories) from disk. With no file selected, Delete
 * passes on to Discard Commit.
 */
final class RemoveHandlers {
    private RemoveHandlers() {
    }

    /**
     * The handler is enabled only while at least one file is selected; perform reads the selection
     * again and returns on an empty list, so nothing runs if the selection emptied in between.
     */
    @NotNull
    static SelectionActionHandler create(@NotNull ActionContext context, @NotNull LogEntry logEntry, @NotNull ActionContext context2,
                                         @NotNull NotesStore notes, @NotNull RefStore refStore) {
        return new SelectionActionHandler() {
            @Override
            public boolean isEnabled(@NotNull ItemSelectionModel selection) {
                return !LocalChanges.selectedFiles(selection).isEmpty();
            }

            @Override
            public void perform(@NotNull ItemSelectionModel selection) {
                final List<Labelled> files = LocalChanges.selectedFiles(selection);
                if (files.isEmpty()) {
                    return;
                }
                // choice is the index in the option list: 0 keeps the files on disk, so RemoveJob
                // gets keepFiles true, and 1 deletes them; a negative value means no choice was
                // made and nothing runs.
                final int choice = LocalChanges.dialogs().choose(RemoveTexts.toolbarTitle(),
                        "Remove the " + files.size() + " selected file(s) from version control?",
                        List.of("Keep the local files", "Delete the local files"), 0, context.getUiContext());
                if (choice >= 0) {
                    LocalChanges.run(context, new RemoveJob(files, choice == 0), "Remove");
                }
            }
        };
    }

    /**
     * Enabled when files are selected or when the discard-commit action is itself enabled,
     * matching the two paths perform can take.
     */
    @NotNull
    static SelectionActionHandler createCombined(@NotNull ActionContext context, @NotNull LogEntry logEntry, @NotNull ActionContext context2,
                                                 @NotNull NotesStore notes, @NotNull RefStore refStore, @NotNull LoggingInit removeAction,
                                                 @NotNull LoggingInit resolveAction, @NotNull LoggingInit discardAction,
                                                 @NotNull LoggingInit discardCommitAction) {
        return new SelectionActionHandler() {
            @Override
            public boolean isEnabled(@NotNull ItemSelectionModel selection) {
                return !LocalChanges.selectedFiles(selection).isEmpty() || discardCommitAction.isEnabled();
            }

            @Override
            public void perform(@NotNull ItemSelectionModel selection) {
                // With no file selected the whole call goes to the discard-commit action;
                // otherwise the files are deleted from disk after a confirmation.
                if (LocalChanges.selectedFiles(selection).isEmpty()) {
                    discardCommitAction.trigger();
                    return;
                }
                delete(selection, true, context);
            }
        };
    }

    /** Deletes the selected files from disk, after asking when confirm is set. */
    static void delete(@NotNull ItemSelectionModel selection, boolean confirm, @NotNull ActionContext context) {
        final List<Labelled> files = LocalChanges.selectedFiles(selection);
        // && binds tighter than ||, so this returns on an empty list, or when confirm is set and
        // the user declines; with confirm false no dialog is shown.
        if (files.isEmpty() || confirm && !LocalChanges.dialogs().confirm(DeleteTexts.toolbarTitle(),
                "Do you want to delete the " + files.size() + " selected file(s) from disk?", DeleteTexts.toolbarTitle(), context.getUiContext())) {
            return;
        }
        LocalChanges.run(context, new DeleteJob(files), "Delete");
    }

    /** "git rm [--cached] --force -- files". */
    static final class RemoveJob extends GitOperation {
        private final List<Labelled> files;
        private final boolean keepFiles;

        /**
         * files must hold at least one entry, since its first element supplies the environment;
         * the handlers only build jobs after checking for an empty selection.
         */
        RemoveJob(@NotNull List<? extends Labelled> files, boolean keepFiles) {
            super(files.get(0).getEnvironment());
            this.files = new ArrayList<>(files);
            this.keepFiles = keepFiles;
        }

        @Nullable
        @Override
        protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                          @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
            // RemoveCommand takes java.io.File values, so each selected entry is converted through
            // its path.
            final List<File> list = new ArrayList<>();
            for (Labelled file : files) {
                list.add(Labelled.toPath(file).toFile());
            }
            new RemoveCommand(getRoot(), env.getExecutor()).remove(list, keepFiles, true, ctx.getProgressMonitor(), dialog);
            // Reached only when the command returns normally, so a failing git rm reports no
            // change.
            prompt.notifyChanged(getRoot(), "remove", true);
            return null;
        }
    }

    /** Deletes the files, directories with their content, from disk. */
    static final class DeleteJob extends GitOperation {
        private final List<Labelled> files;

        DeleteJob(@NotNull List<? extends Labelled> files) {
            super(files.get(0).getEnvironment());
            this.files = new ArrayList<>(files);
        }

        @Nullable
        @Override
        protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                          @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
            // Files are deleted in list order; the first IOException becomes a GitException that
            // stops the loop, leaving earlier files deleted, later ones in place and no change
            // notification sent.
            for (Labelled file : files) {
                final Path path = Labelled.toPath(file);
                try {
                    com.miratra.io.FileRemover.deleteRecursively(path, false);
                } catch (IOException e) {
                    throw new GitException("Deleting " + path + " failed.", e);
                }
            }
            prompt.notifyChanged(getRoot(), "delete", true);
            return null;
        }
    }
}
