package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the refs shown on a commit of the log graph and the commit file tables, after the log's
 * ref filter.
 */
public interface CommitFilterModel {
    /** The refs of the commit in the repository, in display order; empty for none. */
    @NotNull
    List<RefEntry> getRefs(@NotNull GitEnvironment repository, @NotNull CommitId commit);
}
