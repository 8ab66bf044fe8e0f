/*
 * Menu action that wipes all stored notes for one commit environment through the notes store; it
 * starts disabled when the store holds no notes for that environment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ClearHistoryAction extends LoggingInit {
    @NotNull
    private final GitEnvironment commit;
    private final NotesStore store;

    ClearHistoryAction(@NotNull GitEnvironment commit, @NotNull NotesStore store) {
        super();
        this.commit = commit;
        this.store = store;
        setLabel("Clear History");
        setEnabled(store.getNotes(commit).size() > 0);
    }

    @Override
    protected void run() {
        store.clearHistory(commit);
    }
}
