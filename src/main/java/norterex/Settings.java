/*
 * Builds the settings objects for commit notes, database cleanup, log, merge, push and journal,
 * each from its own child of one settings node, and removes the node's fetch and pull children.
 * Each object is created once in the constructor and handed out by its getter, while display
 * options are rebuilt from the display node on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class Settings {
    private final CommitNotes commitNotes;
    private final LastOkTimeTracker databaseCleanup;
    private final LogConfig log;
    private final MergeSettings merge;
    private final PushSettings push;
    private final JournalSettings journal;
    private final ConfigNode display;

    public Settings(ConfigNode s) {
        this.databaseCleanup = new LastOkTimeTracker(s.getChild("databaseCleanup"));
        this.log = new LogConfig(s.getChild("log"));
        this.merge = new MergeSettings(s.getChild("merge"));
        this.push = new PushSettings(s.getChild("push"));
        this.commitNotes = new CommitNotes(s.getChild("commitNotes"));
        this.journal = new JournalSettings(s.getChild("journal"));
        this.display = s.getChild("display");

        s.removeChild("fetch");
        s.removeChild("pull");
    }

    /** The display options of text views; the tab size is 4 unless the "display" node sets "tabSize". */
    @NotNull
    public DisplayOptions getDisplayOptions() {
        // Integer.parseInt throws NumberFormatException when the stored tabSize is not a plain
        // integer.
        return new DisplayOptions(Integer.parseInt(display.getString("tabSize", "4")));
    }

    @NotNull
    public RevertContext getMergeSettings() {
        return this.merge;
    }

    @NotNull
    public PushSettings getPushSettings() {
        return this.push;
    }

    @NotNull
    public LastOkTimeTracker getDatabaseCleanup() {
        return this.databaseCleanup;
    }

    @NotNull
    public LogConfig getLogConfig() {
        return this.log;
    }

    @NotNull
    public RootSettings getLogRootSettings() {
        return this.log.getRootSettings();
    }

    @NotNull
    public CommitNotes getCommitNotes() {
        return this.commitNotes;
    }

    /**
     * Drops the pending commit message (into its history), so the commit panel of root offers
     * the message an operation left in MERGE_MSG.
     */
    public void clearIndex(@NotNull GitEnvironment root) {
        // With null, setNotes moves the current notes to the front of the history before storing
        // null.
        this.commitNotes.setNotes(null);
    }

    @NotNull
    public synchronized JournalSettings getJournal() {
        return this.journal;
    }
}
