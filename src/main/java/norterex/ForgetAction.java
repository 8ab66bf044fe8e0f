/*
 * Menu action that removes one note text from the store for a commit environment; it is disabled
 * when no text is given, as the panel does when the current note is not among the stored notes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ForgetAction extends LoggingInit {
    @NotNull
    private final GitEnvironment commit;
    private final NotesStore store;
    @Nullable
    private final String noteText;

    ForgetAction(
        @NotNull GitEnvironment commit, @NotNull NotesStore store, @Nullable String noteText) {
        super();
        this.commit = commit;
        this.store = store;
        this.noteText = noteText;
        setLabel("Forget");
        setEnabled(noteText != null);
    }

    @Override
    protected void run() {
        store.removeNote(commit, noteText);
    }
}
