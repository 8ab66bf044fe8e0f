/*
 * Adds a commit's git note to the commit details. writeInfo gets the note text from readNote and,
 * when there is one, writes a styled "notes" heading, a line break and the stripped text to the
 * sink. readNote opens the repository anew on each call, resolves the notes ref, reads the note
 * map of the commit it points at and decodes the note's blob as UTF-8. Any read failure is logged
 * and treated as no note, and handleLink claims no link.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.notes.Note;
import org.eclipse.jgit.notes.NoteMap;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * The commit details' extra information: the commit's git notes (refs/notes/commits).
 */
public final class CommitNotesProvider implements CommitExtraInfoProvider {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.log.notes");

    @Override
    public void writeInfo(@NotNull RepoRoot repo, @NotNull CommitId commitId, @NotNull MessageSink out) {
        final String note = readNote(repo, commitId);
        if (note == null) {
            return;
        }
        out.appendStyled("notes", new ThemeColor("table.auxiliary.foregroundDark"));
        out.newLines(1);
        out.append(note.strip());
    }

    @Override
    public boolean handleLink(@NotNull RepoRoot repo, @NotNull String url) {
        return false;
    }

    /** The note of the commit, or null. */
    static String readNote(@NotNull GitEnvironment repo, @NotNull CommitId commitId) {
        // Try-with-resources closes the walk and the repository on every return path, including
        // the early null return.
        try (Repository repository = RepoConfig.openRepository(repo.getPath(), org.eclipse.jgit.util.FS.DETECTED);
             RevWalk walk = new RevWalk(repository)) {
            // exactRef matches only refs/notes/commits itself, so a repository that never had
            // notes gives null and the method returns no note.
            final org.eclipse.jgit.lib.Ref notesRef = repository.exactRef(Constants.R_NOTES_COMMITS);
            if (notesRef == null) {
                return null;
            }
            final RevCommit notesCommit = walk.parseCommit(notesRef.getObjectId());
            final NoteMap notes = NoteMap.read(walk.getObjectReader(), notesCommit);
            final Note note = notes.getNote(CommitIdConverter.toObjectId(commitId));
            return note != null ? new String(repository.open(note.getData()).getCachedBytes(), StandardCharsets.UTF_8) : null;
        } catch (IOException | GitException e) {
            LOG.warn("Cannot read notes of " + commitId + ": " + e.getMessage());
            return null;
        }
    }
}
