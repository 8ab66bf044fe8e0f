package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-flow base branch of each local branch of a log (e.g. develop for a feature branch).
 * Empty when the repository has no git-flow configuration.
 */
public final class BranchMapping {

    @NotNull
    private final Map<RefName, RefName> baseBranches;

    private BranchMapping(@NotNull Map<RefName, RefName> baseBranches) {
        this.baseBranches = baseBranches;
    }

    @NotNull
    public static BranchMapping create(@NotNull CommitMapper commits, @Nullable GitFlowConfig gitFlow) {
        if (gitFlow == null) {
            return new BranchMapping(Collections.emptyMap());
        }
        final Map<RefName, RefName> baseBranches = new HashMap<>();
        for (RefName branch : commits.getRoot().localBranches()) {
            // Branches that are not git-flow branches, or use the default base, get no entry.
            final RefName base = gitFlow.getBaseBranch(branch, true);
            if (base != null) {
                baseBranches.put(branch, base);
            }
        }
        return new BranchMapping(baseBranches);
    }
}
