/*
 * Two selection handlers, one for files and one for a commit, enable themselves only while their
 * input is present, check it again when performed, ask for confirmation and then hand a
 * LocalGitJob to LocalChanges.run; the two static factories build those jobs.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > Discard: gives the selected files back the state of HEAD in the index and the working
 * tree ("git checkout HEAD -- files"), and Discard Commit: drops the commit the log details show
 * and the later commits of the current branch, keeping local changes ("git reset --keep
 * COMMIT~1"). Both ask first.
 */
final class DiscardHandlers {
    private DiscardHandlers() {
    }

    @NotNull
    static SelectionActionHandler forWorkingTree(@NotNull ActionContext context2, @NotNull ActionContext context) {
        return new SelectionActionHandler() {
            @Override
            public boolean isEnabled(@NotNull ItemSelectionModel selection) {
                return !LocalChanges.selectedFiles(selection).isEmpty();
            }

            @Override
            public void perform(@NotNull ItemSelectionModel selection) {
                // The selection is read again rather than relying on isEnabled; an empty list or a
                // declined dialog returns without running anything.
                final List<Labelled> files = LocalChanges.selectedFiles(selection);
                if (files.isEmpty() || !LocalChanges.dialogs().confirm(DiscardTexts.toolbarTitle(),
                        "Do you want to discard the changes of the " + files.size() + " selected file(s)? They can't be restored.",
                        DiscardTexts.toolbarTitle(), context.getUiContext())) {
                    return;
                }
                // One job discards every selected file in the repository of the first file, so the
                // selected files are expected to share that repository.
                LocalChanges.run(context, discard(files.get(0).getEnvironment(), files), "Discard");
            }
        };
    }

    @NotNull
    static SelectionActionHandler forCommit(@NotNull CommitSelection commitSelection, @NotNull ActionContext context2,
                                            @NotNull ActionContext context) {
        return new SelectionActionHandler() {
            @Override
            public boolean isEnabled(@NotNull ItemSelectionModel selection) {
                return commitSelection.getRef() instanceof CommitRevision && LocalChanges.repository(selection) != null;
            }

            @Override
            public void perform(@NotNull ItemSelectionModel selection) {
                final GitEnvironment root = LocalChanges.repository(selection);
                // Both conditions of isEnabled are checked again here, and the pattern binding
                // gives the revision whose commit is discarded.
                if (root == null || !(commitSelection.getRef() instanceof CommitRevision revision)) {
                    return;
                }
                final CommitId commit = revision.getCommit().getCommitId();
                if (LocalChanges.dialogs().confirm("Discard Commit", "Do you want to discard commit " + commit.getShortName()
                        + " and all later commits of the current branch? Local changes are kept.", "Discard", context.getUiContext())) {
                    LocalChanges.run(context, discardCommit(root, commit.getHash()), "Discard Commit");
                }
            }
        };
    }

    @NotNull
    static LocalGitJob discard(@NotNull GitEnvironment root, @NotNull List<? extends Labelled> files) {
        // HEAD goes ahead of the file arguments, so the index and the working tree take the files
        // from HEAD.
        return new LocalGitJob(root, "checkout", LocalChanges.arguments(List.of("HEAD"), files), "discard");
    }

    @NotNull
    static LocalGitJob discardCommit(@NotNull GitEnvironment root, @NotNull String commit) {
        // Resetting to the first parent removes the commit itself; for hash abc123 the target is
        // abc123~1, and --keep keeps local changes and stops if they touch files that differ from
        // the target.
        return new LocalGitJob(root, "reset", List.of("--keep", commit + "~1"), "discardCommit");
    }
}
