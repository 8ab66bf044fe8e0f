package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the log and the local branches that point to it.
 */
public record BranchData(@NotNull CommitId commit, @NotNull Set<RefName> branches) {
}
