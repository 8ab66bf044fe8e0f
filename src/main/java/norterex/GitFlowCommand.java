/*
 * Runs Git-Flow operations for a repository and chooses which operation set to use. The static
 * runGitFlow reads the settings from the working tree's .gitflow file and runs GitFlowOperations
 * directly, whatever the strict flag says. An instance holds a config, the environment and a
 * RepoContext built from that environment. createOperation reads the global strict flag kept by
 * GitFlowConfig and returns StrictFlowOperations or GitFlowOperations. The four public mode
 * queries each return the inverse of that strict flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitFlowCommand {

    // Runs the Git-Flow operations for the settings of the repository's .gitflow file, if there is one.
    public static void runGitFlow(@NotNull ClientEnvironment repository, @NotNull ProgressMonitor2 pm)
            throws GitException {

        final GitFlowConfig gitFlowConfig = GitFlowConfig.loadFromDotFile(repository.getRepository(), repository.getValidator());
        // Null covers three cases: a repository where Git-Flow is not applicable, a missing
        // .gitflow file, or a file with no Git-Flow settings. In each of them nothing runs.
        if (gitFlowConfig == null)
            return;

        new GitFlowOperations(gitFlowConfig, new RepoContext(repository)).execute(pm);
    }

    private static final boolean isStrictMode() {
        return GitFlowConfig.getStrictMode();
    }

    public static final boolean isPlainMode() {
        return !isStrictMode();
    }

    public static final boolean isLegacyMode() {
        return !isStrictMode();
    }

    public static final boolean isStandardMode() {
        return !isStrictMode();
    }

    public static final boolean isFallbackMode() {
        return !isStrictMode();
    }

    private final GitFlowConfig config;
    private final RepoContext bridge;
    private final ClientEnvironment repository;

    public GitFlowCommand(@NotNull GitFlowConfig config, @NotNull ClientEnvironment repository) {
        this.config = config;
        this.bridge = new RepoContext(repository);
        this.repository = repository;
    }

    /**
     * The strict flag is read on every call. A strict-mode change between calls can therefore
     * switch the type that is returned.
     */
    public FlowOperations createOperation() {
        if (isStrictMode())
            return new StrictFlowOperations(config, repository, bridge);
        else
            return new GitFlowOperations(config, bridge);
    }
}
