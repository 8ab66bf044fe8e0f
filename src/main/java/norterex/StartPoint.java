package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a file history walk starts: a commit and the path to follow from it.
 */
public interface StartPoint {
    @NotNull
    CommitId getCommitId();

    @NotNull
    RepoPath getPath();
}
