package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Git-Flow operations in strict mode: they run like {@link GitFlowOperations}, but only on a
 * repository whose config holds the complete layout git-flow itself requires (master, develop and
 * every prefix set, the version tag prefix present), as read from the config file when the
 * operation is created.
 */
final class StrictFlowOperations extends GitFlowOperations {

    StrictFlowOperations(@NotNull GitFlowConfig config, @NotNull ClientEnvironment repository, @NotNull RepoContext bridge) {
        super(requireComplete(config, repository), bridge);
    }

    @NotNull
    private static GitFlowConfig requireComplete(@NotNull GitFlowConfig config, @NotNull ClientEnvironment repository) {
        GitFlowConfig current = GitFlowConfig.refresh(repository.getRepository(), repository.getValidator());
        if (current == null || current.isIncomplete()) {
            throw new FlowException("Git-Flow is not completely configured.",
                    "In strict mode the master and develop branches and the feature, release, hotfix, support and version tag prefixes must all be configured.");
        }
        return current;
    }
}
