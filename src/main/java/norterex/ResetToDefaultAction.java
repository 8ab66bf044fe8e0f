/*
 * Menu action that stores a null note for the commit environment; the caller decides whether it is
 * enabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetToDefaultAction extends LoggingInit {
    @NotNull
    private final GitEnvironment commit;
    private final NotesStore store;

    ResetToDefaultAction(@NotNull GitEnvironment commit, @NotNull NotesStore store, boolean enabled) {
        super();
        this.commit = commit;
        this.store = store;
        setLabel("Reset to Default");
        setEnabled(enabled);
    }

    @Override
    protected void run() {
        store.setNote(commit, null);
    }
}
