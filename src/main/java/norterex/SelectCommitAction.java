/*
 * History menu entry for one stored note: it shows the note's title as its label, and running it
 * puts the full note into the panel through commitText.
 */
package norterex;

final class SelectCommitAction extends LoggingInit {
    private final String label;
    final CommitMessagePanel panel;
    SelectCommitAction(CommitMessagePanel panel, String label, boolean enabled) {
        super();
        this.panel = panel;

        this.label = label;
        setStyle(LabelStyle.off);
        setLabel(NotesStore.titleOf(label));
        setEnabled(enabled);
    }

    @Override
    protected void run() {
        panel.commitText(label);
    }
}
