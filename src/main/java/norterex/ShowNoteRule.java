package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Row rule for a log row with a repository root and a commit. It stores the commit's cleaned
 * message as the note for that root. When openDetails is set and the commit panel yields a
 * revelation, it also selects the details tab and passes that revelation to the listener.
 */
final class ShowNoteRule extends RowRule {
    private final RevelationListener revelationListener;
    private final CommitPanel commitPanel;
    private final NotesStore noteStore;
    private final TabSwitcher tabSwitcher;
    private final boolean openDetails;

    public ShowNoteRule(@NotNull RevelationListener revelationListener, @NotNull LogRow row, @NotNull CommitPanel commitPanel, @NotNull NotesStore noteStore, @NotNull TabSwitcher tabSwitcher, boolean openDetails) {
        super(row);
        this.revelationListener = revelationListener;
        this.commitPanel = commitPanel;
        this.noteStore = noteStore;
        this.tabSwitcher = tabSwitcher;
        this.openDetails = openDetails;
        this.refresh();
    }

    protected boolean hasDetails(@NotNull LogRow row) {
        RepoRoot repoRoot = row.getRepoRoot();
        // The root is checked first, so a row without one is rejected without looking up its
        // commit.
        if (repoRoot == null) {
            return false;
        } else {
            Commit commit = row.getCommit(false, false);
            return commit != null;
        }
    }

    protected void showNote(@NotNull LogRow row) {
        RepoRoot repoRoot = row.getRepoRoot();
        Commit commit = row.getCommit(false, false);
        if (repoRoot != null && commit != null) {
            // A null message stores nothing and opens nothing.
            String message = commit.getMessage();
            if (message == null) {
                return;
            }
            // The message is normalized and then trimmed of spaces, tabs and line breaks as
            // trimChars' flags select before it is stored.
            message = MessageUtil.normalize(message);
            message = PathUtils.trimChars(message, " \t\r\n", false, true);

            noteStore.setNote(repoRoot, message);

            // The note stays stored even when details are not opened.
            if (!openDetails) return;


            Revelation revelation = this.commitPanel.createRevelation(SelectionMode.SET, true);
            // With no revelation the note is kept, but the tab is not switched.
            if (revelation == null) {
                return;
            }

            // The tab is selected first, then the revelation is marked inactive and handed to the
            // listener.
            tabSwitcher.selectTab("details");
            revelation.setActive(false);
            this.revelationListener.onRevelationUpdate(revelation, true, null);

        }
    }

    @Override
    protected boolean isApplicable(@NotNull NotesFilter annotatable) {
        return this.hasDetails((LogRow) annotatable);
    }

    @Override
    protected void applyRow(@NotNull Object object) {
        this.showNote((LogRow) object);
    }
}
