package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which anchor commits count as local when review entries are pushed: entries on local
 * commits stay out of the remote database.
 */
public interface CommitPolicy {
    /** A commit is local when it is among the commits not yet on the remote. */
    CommitPolicy DEFAULT = (commitId, localCommits) -> localCommits.contains(commitId);

    boolean isLocalCommit(@NotNull CommitId commitId, @NotNull Set<CommitId> localCommits);
}
