package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit whose version of a file is selected.
 */
public interface SelectedRevision {
    @NotNull
    CommitId getCommitId();
}
