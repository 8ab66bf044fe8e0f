package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a checkout switches to: a branch (or a commit, detached), optionally a new local branch
 * created there, whether local changes are overwritten and whether a new branch tracks its
 * start point.
 */
public record CheckoutTargets(@NotNull BranchName target, @Nullable String newBranch, boolean force, boolean track) {

    @NotNull
    public static CheckoutTargets of(@NotNull BranchName target, @Nullable String newBranch, boolean force, boolean track) {
        return new CheckoutTargets(target, newBranch, force, track);
    }
}
