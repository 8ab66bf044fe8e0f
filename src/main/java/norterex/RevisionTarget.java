package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a checkout moves HEAD: a revision, and the name of a new branch to create there (null
 * for none).
 */
public record RevisionTarget(@NotNull BranchName revision, @Nullable String newBranch) {
}
