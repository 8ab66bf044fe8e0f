package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a job started from a view's menu runs with: the repository it acts on and the runner
 * that moves HEAD.
 */
public final class JobContext {
    private final GitEnvironment environment;
    private final HeadRunner headRunner;

    public JobContext(@NotNull GitEnvironment environment, @NotNull HeadRunner headRunner) {
        this.environment = environment;
        this.headRunner = headRunner;
    }

    @NotNull
    public GitEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    public HeadRunner getHeadRunner() {
        return headRunner;
    }
}
