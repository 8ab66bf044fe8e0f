package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit of a row of the diff preview.
 */
public interface RowRevision {
    @NotNull
    CommitId getCommitId();
}
