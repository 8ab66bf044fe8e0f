package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * Parent access for parsed commits.
 */
final class ParentCommits {
    private static final RevCommit[] NONE = new RevCommit[0];

    private ParentCommits() {
    }

    /**
     * The parents in order; an empty array for a root commit.
     */
    @NotNull
    static RevCommit[] getParents(@NotNull RevCommit commit) {
        final RevCommit[] parents = commit.getParents();
        return parents != null ? parents : NONE;
    }
}
