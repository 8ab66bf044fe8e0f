package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;

/**
 * Reads a PathEntry's path level by level from a commit's tree, on demand. Level i is the tree
 * entry of the first i + 1 segments. A level that does not exist (or lies below a non-folder) has
 * the ObjectId.zeroId() instance and FileMode.MISSING. Results are kept in the entry's ids and
 * modes, so a level is read at most once per entry.
 */
final class PathTreeCursor {
    final String[] levels;
    private final PathEntry entry;
    private final ObjectReader reader;
    private final RevCommit commit;

    PathTreeCursor(@NotNull PathEntry entry, @NotNull ObjectReader reader, @NotNull RevCommit commit) {
        this.levels = entry.path;
        this.entry = entry;
        this.reader = reader;
        this.commit = commit;
    }

    @NotNull
    ObjectId idAt(int level) throws MissingObjectException {
        read(level);
        return this.entry.ids[level];
    }

    @NotNull
    FileMode modeAt(int level) throws MissingObjectException {
        read(level);
        return this.entry.modes[level];
    }

    /**
     * Takes the levels from position down from other, whose entries are identical there.
     */
    void copyFrom(@NotNull PathTreeCursor other, int position) {
        for (int i = position; i < this.levels.length && i < other.levels.length; i++) {
            this.entry.ids[i] = other.entry.ids[i];
            this.entry.modes[i] = other.entry.modes[i];
        }
    }

    private void read(int level) throws MissingObjectException {
        if (this.entry.ids[level] != null) {
            return;
        }
        final ObjectId treeId;
        if (level == 0) {
            treeId = this.commit.getTree();
        } else {
            read(level - 1);
            if (this.entry.ids[level - 1] == ObjectId.zeroId() || this.entry.modes[level - 1] != FileMode.TREE) {
                setMissing(level);
                return;
            }
            treeId = this.entry.ids[level - 1];
        }
        try {
            final CanonicalTreeParser parser = new CanonicalTreeParser(null, this.reader, treeId);
            for (; !parser.eof(); parser.next()) {
                if (LogWalker.entryName(parser).equals(this.levels[level])) {
                    this.entry.ids[level] = parser.getEntryObjectId();
                    this.entry.modes[level] = parser.getEntryFileMode();
                    return;
                }
            }
        } catch (MissingObjectException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        setMissing(level);
    }

    private void setMissing(int level) {
        this.entry.ids[level] = ObjectId.zeroId();
        this.entry.modes[level] = FileMode.MISSING;
    }
}
