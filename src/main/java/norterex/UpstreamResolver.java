package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the branch the current branch's commits go to: its git-flow base branch (develop for a
 * feature or release, master for a hotfix) when git-flow is set up and gives one, else the
 * branch it tracks.
 */
final class UpstreamResolver {

    private UpstreamResolver() {
    }

    /** Null when there is no current branch or it has neither a base branch nor an upstream. */
    @Nullable
    static RefName resolve(@Nullable RefName currentRef, @NotNull CommitMapper commitNet, @Nullable GitFlowConfig gitFlowConfig) {
        if (currentRef == null) {
            return null;
        }
        if (gitFlowConfig != null) {
            final RefName base = gitFlowConfig.getBaseBranch(currentRef, false);
            if (base != null) {
                return base;
            }
        }
        return commitNet.getStore().getUpstreamName(currentRef);
    }
}
