/*
 * Commit button action for the message panel. It reads the panel's selected root and note, and is
 * enabled only when a non-empty notes filter is set, a root is selected and the note is not blank.
 * On run it hands a Request to the panel's job runner, and when the job finishes it collapses the
 * expand panel unless that button is already disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class CommitAction extends LoggingInit {
    final Control textControl;
    final CommitMessagePanel panel;
    CommitAction(CommitMessagePanel panel, String label, Control textControl) {
        super(label);
        this.panel = panel;
        this.textControl = textControl;
    }

    @Override
    protected boolean isEnabled() {
        // A missing or empty notes filter disables the action whatever root or note is selected.
        if (panel.notesFilter == null || panel.notesFilter.isEmpty()) {
            return false;
        }
        final boolean enabled = panel.selectedRoot != null && !PathUtils.isBlank(panel.selectedNote);
        // a disabled commit button must not keep the focus
        if (panel.commitButton != null && !enabled && panel.commitButton.isFocusControl()) {
            textControl.setFocus();
        }
        return enabled;
    }
    @Override
    protected void run() {
        final String message = PathUtils.nullIfBlank(panel.selectedNote);
        if (panel.selectedRoot == null || message == null) {
            return;
        }
        // The expand state is read before the job starts, so toggling it afterwards does not
        // change this commit.
        final boolean expand = panel.expandPanel.isEnabled() && panel.expandPanel.isExpanded();
        final Runnable onFinished = () -> {
            if (panel.expandPanel.getButton().isDisposed()) {
                return;
            }
            panel.expandPanel.setExpanded(false);
        };
        final RebaseState status = panel.selectedRoot.getRemotes();
        // Only a split-mode rebase state contributes its message; any other mode, or no state,
        // passes null.
        final String rebaseMessage = status != null && status.getMode() == RebaseMode.split ? status.getMessage() : null;
        JobRunner.runIfAllowed(
            panel.selectedRoot.isUnlinked(),
            panel.progressMonitor,
            () -> {
                final Request request = new Request(message, rebaseMessage, panel.notesStore, false);
                panel.jobRunner.run(panel.selectedRoot, request, expand, onFinished);
            });
    }
}
