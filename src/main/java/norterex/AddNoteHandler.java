package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > Add Note: asks for a text and adds it as the git note of the commit the log details
 * show (HEAD while they show the working tree), replacing an older note ("git notes add -f").
 */
final class AddNoteHandler implements SelectionActionHandler {
    private final ActionContext context2;
    private final NotesStore notes;
    private final CommitSelection commitSelection;
    private final ActionContext context;

    AddNoteHandler(@NotNull ActionContext context2, @NotNull NotesStore notes, @NotNull CommitSelection commitSelection,
                   @NotNull ActionContext context) {
        this.context2 = context2;
        this.notes = notes;
        this.commitSelection = commitSelection;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.repository(selection) != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final GitEnvironment root = LocalChanges.repository(selection);
        final String commit = commitSelection.getRef() instanceof CommitRevision revision
                ? revision.getCommit().getCommitId().getHash() : "HEAD";
        final String text = LocalChanges.dialogs().askText("Add Note", "The note of commit " + commit + ":", "", context.getUiContext());
        if (root == null || text == null || text.isBlank()) {
            return;
        }
        LocalChanges.run(context, addNote(root, commit, text), "Add Note");
    }

    /** The job that sets the note of the commit. */
    @NotNull
    static LocalGitJob addNote(@NotNull GitEnvironment root, @NotNull String commit, @NotNull String text) {
        return new LocalGitJob(root, "notes", List.of("add", "-f", "-m", text, commit), "note");
    }
}
