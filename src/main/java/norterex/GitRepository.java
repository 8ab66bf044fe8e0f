package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.ReflogReader;
import org.jetbrains.annotations.NotNull;

/**
 * Reads of a Git repository that the log graph needs beyond its refs, such as the reflog.
 */
public final class GitRepository {
    private GitRepository() {
    }

    /**
     * The commits the ref pointed to, newest first, as its reflog records them (CommitId
     * objects); empty when the ref has no reflog.
     */
    @NotNull
    public static List getReflogCommits(@NotNull RefName ref, @NotNull RefCommits repository) throws GitException {
        final List<CommitId> commits = new ArrayList<>();
        try {
            final ReflogReader reader = repository.getRepository().getRefDatabase().getReflogReader(ref.getFullName());
            if (reader == null) {
                return commits;
            }
            for (ReflogEntry entry : reader.getReverseEntries()) {
                final ObjectId id = entry.getNewId();
                if (!ObjectId.zeroId().equals(id)) {
                    commits.add(CommitIdConverter.toCommitId(id));
                }
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
        return commits;
    }
}
