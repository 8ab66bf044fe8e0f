package norterex;

import java.util.Set;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * One commit reported by a file history walk: its id, the parsed commit, the parent ids after
 * collapsing commits that are no change (first parent first), the tracked paths, the walk's
 * object for the commit and the start points it is labelled with.
 */
public record LogEntry(@NotNull CommitId commitId, @NotNull RevCommit details, @NotNull CommitId[] parents,
                       @NotNull FileChange[] changes, @NotNull AnyObjectId objectId, @NotNull Set labels) {

    /**
     * The commit's rank in time as the blame orders it: its sequence, higher for a child than for
     * each of its parents (committer times in seconds are equal or out of that order often).
     */
    public int commitTime() {
        return (int) getSequence();
    }

    /**
     * The commit's sequence in the log graph, where parents must rank below their children. The
     * walk emits children first, so this is the emit order reversed.
     */
    public long getSequence() {
        return Integer.MAX_VALUE - ((GraphNode) this.objectId).sequence;
    }
}
