package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a status scan needs from its environment: the repository, config lookup, git executable
 * (clean filters, LFS), whether .gitattributes are read, and the comparison mode.
 */
public class StatusOptions {
    private final RepoConfig repoConfig;
    private final RepositoryValidator configLookup;
    private final FileOps gitExecutor;
    private final boolean supportsAttributes;
    private final MatchConfig matchConfig;

    public StatusOptions(@NotNull RepoConfig repoConfig, @Nullable RepositoryValidator configLookup, @Nullable FileOps gitExecutor,
                         boolean supportsAttributes, @NotNull MatchConfig matchConfig) {
        this.repoConfig = repoConfig;
        this.configLookup = configLookup;
        this.gitExecutor = gitExecutor;
        this.supportsAttributes = supportsAttributes;
        this.matchConfig = matchConfig;
    }

    /** Options for a working-tree scan: .gitattributes are read, there is no config lookup. */
    public StatusOptions(@NotNull RepoConfig repoConfig, @Nullable FileOps gitExecutor, @NotNull MatchConfig matchConfig) {
        this(repoConfig, null, gitExecutor, true, matchConfig);
    }

    @NotNull
    public RepoConfig getRepoConfig() {
        return repoConfig;
    }

    @Nullable
    public RepositoryValidator getConfigLookup() {
        return configLookup;
    }

    @Nullable
    public RepositoryValidator getValidator() {
        return configLookup;
    }

    @Nullable
    public FileOps getGitExecutor() {
        return gitExecutor;
    }

    public boolean supportsAttributes() {
        return supportsAttributes;
    }

    @NotNull
    public MatchConfig getMatchConfig() {
        return matchConfig;
    }
}
