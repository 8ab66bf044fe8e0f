package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something a revision can be named by: a ref ({@link RefName}) or a commit id
 * ({@link ResolvedRevision}).
 */
public interface BranchName {

    /** Returns the name git understands on its command line: a full ref name or a commit id. */
    @NotNull
    String getName();

    /** Returns the name shown to the user. */
    @NotNull
    String getDisplayName();
}
