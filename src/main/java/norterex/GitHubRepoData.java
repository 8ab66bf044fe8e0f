package norterex;

/**
 * The GitHub configuration of a repository: its remotes that point to GitHub repositories.
 */
interface GitHubRepoData extends ProviderConfig {
}
