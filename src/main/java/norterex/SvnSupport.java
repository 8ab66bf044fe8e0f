package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Index from a commit's name (its id in hex) to the SVN revision git-svn made it from, filled
 * from the commits' git-svn-id lines as they are read.
 */
public final class SvnSupport {

    /** The SVN revision a commit was made from. */
    public static final class Revision {
        private final long id;

        Revision(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }

    private final Map<String, Revision> revisions = new ConcurrentHashMap<>();

    /** Records the SVN revision of the commit when its message has a git-svn-id line. */
    void register(@NotNull String commitName, @NotNull String message) {
        final SvnLogEntry entry = SvnLogEntry.parse(message);
        if (entry != null) {
            revisions.put(commitName, new Revision(entry.getRevision()));
        }
    }

    /** @throws SvnException when no SVN revision is known for the commit */
    @NotNull
    public Revision lookup(@NotNull String commitName) {
        final Revision revision = revisions.get(commitName);
        if (revision == null) {
            throw new SvnException("No SVN revision known for " + commitName);
        }
        return revision;
    }
}
