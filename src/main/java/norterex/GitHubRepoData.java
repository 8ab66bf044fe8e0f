package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The GitHub configuration of a repository: its remotes that point to GitHub repositories.
 */
interface GitHubRepoData extends ProviderConfig {
    /** The repositories with the accounts they are read with, in the order of the remotes. */
    @NotNull
    List<HostingEntry> getEntries();

    /** The repository each remote of {@link #getRemotes()} points to, in the same order. */
    @NotNull
    List<HostingRepository> getRemoteRepositories();

    /** The GitHub repositories of the configuration. */
    @NotNull
    static List<HostingRepository> getRepoRefs(@NotNull ProviderConfig config) {
        return new ArrayList<>(config.getRepositories());
    }
}
