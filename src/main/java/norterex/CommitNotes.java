/*
 * Holds the pending commit notes text and a most-recent-first history of earlier texts, both
 * persisted in a settings node under commitNotes and commitNotesHistory. Before reading, the
 * constructor renames the pendingCommitMessage keys to these names. Every change to the history is
 * written back while the instance lock is held.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitNotes {
    private final ConfigNode settings;

    @Nullable
    private String notes;
    private final List history = new ArrayList();

    public CommitNotes(ConfigNode s) {
        this.settings = s;

        s.renameKey("pendingCommitMessage", "commitNotes");
        s.renameKey("pendingCommitMessageHistory", "commitNotesHistory");

        this.notes = s.getString("commitNotes", null);
        SettingsUtil.loadList("commitNotesHistory", this.history, s);
    }

    @Nullable
    public synchronized String getNotes() {
        return this.notes;
    }

    public void setNotes(@Nullable String notes) {
        String curr;
        synchronized (this) {
            // Only clearing pushes anything: with null, the previous text moves into the history,
            // while a non-null value leaves curr null and pushHistory returns at once.
            curr = notes == null ? this.notes : null;
            this.notes = notes;
        }

        this.pushHistory(curr);

        SettingsUtil.putString("commitNotes", notes, this.settings);
    }

    @NotNull
    public List getHistory() {
        // Read-only view of the live list, so later pushes show through it.
        return Collections.unmodifiableList(this.history);
    }

    public void clearHistory() {
        synchronized (this) {
            this.history.clear();
            SettingsUtil.storeList("commitNotesHistory", this.history, this.settings);
        }
    }

    public void pushHistory(@Nullable String entry) {
        if (TextUtil.isEmpty(entry)) {
            return;
        }

        entry = MessageUtil.normalize(entry);
        synchronized (this) {
            // Trimming to below HISTORY_SIZE before inserting keeps the list at most HISTORY_SIZE
            // long; the oldest entries sit at the end and are dropped first.
            while (this.history.size() >= NotesStore.HISTORY_SIZE) {
                this.history.remove(this.history.size() - 1);
            }

            // An equal entry, compared after trimming, is removed so the new text appears only
            // once, at the front.
            this.removeDuplicate(entry);
            this.history.add(0, entry);

            // The list is stored under the lock.
            SettingsUtil.storeList("commitNotesHistory", this.history, this.settings);
        }
    }

    public void removeHistory(@Nullable String entry) {
        if (entry == null) {
            return;
        }

        synchronized (this) {
            this.removeDuplicate(entry);
            SettingsUtil.storeList("commitNotesHistory", this.history, this.settings);
        }
    }

    private void removeDuplicate(@Nullable String entry) {
        if (entry == null) {
            return;
        } else {
            entry = entry.trim();
        }

        Iterator it = this.history.iterator();
        while (it.hasNext()) {
            String curr = (String)it.next();
            curr = curr.trim();
            if (curr.equals(entry)) {
                it.remove();
            }
        }
    }
}
