package norterex;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the GitHub configuration of a repository: each remote on the host of a github account of
 * hosting-providers.yml ("host" parameter, github.com when none) names a repository "owner/repo"
 * read through the account's server ("url" parameter; else the public API of the setting
 * github.api.url, or "https://host/api/v3") with its token; and connects to it.
 */
final class GitHubRepoFactory {
    /** The setting of the public server's REST API, for accounts that name no url. */
    static final String API_URL_KEY = "github.api.url";

    private GitHubRepoFactory() {
    }

    /** Null when no remote of the repository points to the server of a github account. */
    @Nullable
    static GitHubRepoData forConfig(@NotNull RepoKey key, @NotNull HostingPreferences preferences) {
        final RemoteTracking remotes;
        try {
            remotes = RemoteTracking.loadFromPath(key.getRepository().getPath(), new FsCheckedRepositoryValidator(FS.DETECTED));
        } catch (GitException e) {
            return null;
        }
        final List<RemoteName> names = new ArrayList<>();
        final List<HostingRepository> repositories = new ArrayList<>();
        final List<HostingRepository> remoteRepositories = new ArrayList<>();
        final List<HostingEntry> entries = new ArrayList<>();
        for (RefSettings remote : remotes.getRemotes()) {
            for (ProjectSpec account : preferences.getAccounts().getProjects()) {
                final ProjectInfo info = account.getInfo();
                final String host = RepoData.hostKey(info.getParameter("host"));
                final GitHubRepoRef repository = toRepository(remote.getUrl(), host);
                if (!info.getType().equals(HostingProvider.GITHUB.getId()) || repository == null) {
                    continue;
                }
                names.add(remote.getRemoteRefName());
                remoteRepositories.add(repository);
                if (!repositories.contains(repository)) {
                    repositories.add(repository);
                    final Map<String, Object> values = new HashMap<>();
                    values.put("name", account.getName());
                    values.put("url", info.getParameter("url"));
                    values.put("host", host);
                    values.put("user", info.getParameter("user"));
                    final String api = info.getParameter("url") != null ? info.getParameter("url")
                            : host.equals(RepoData.PUBLIC_HOST) ? Defaults.get(API_URL_KEY, "https://api.github.com") : "https://" + host + "/api/v3";
                    entries.add(new HostingEntry(new CredentialEntry(values), repository, RemoteUrl.parse(api), info.getParameter("token")));
                }
                break;
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        return new GitHubRepoData() {
            @NotNull
            @Override
            public List<RemoteName> getRemotes() {
                return names;
            }

            @NotNull
            @Override
            public List<HostingRepository> getRepositories() {
                return repositories;
            }

            @NotNull
            @Override
            public List<HostingEntry> getEntries() {
                return entries;
            }

            @NotNull
            @Override
            public List<HostingRepository> getRemoteRepositories() {
                return remoteRepositories;
            }
        };
    }

    /**
     * The API of the account the repository of the local repository (environment) is read with;
     * interactive and target are those of the job asking.
     */
    @NotNull
    static GitHubApi connect(boolean interactive, @NotNull HostingPreferences preferences, @NotNull ClientEnvironment environment,
                             @NotNull GitHubRepoRef repository, @NotNull Labelled target) throws GitException {
        final GitHubRepoData config = forConfig(RepoKey.from(environment.getGitEnvironment()), preferences);
        if (config != null) {
            for (HostingEntry entry : config.getEntries()) {
                if (entry.getRepoRef().equals(repository)) {
                    return entry.connect();
                }
            }
        }
        throw new GitException("No GitHub account in hosting-providers.yml reaches " + repository + ".");
    }

    /** The repository "owner/repo" of a remote URL on the host, null for a remote elsewhere. */
    @Nullable
    static GitHubRepoRef toRepository(@NotNull RemoteUrl remote, @NotNull String host) {
        final URIish uri;
        try {
            uri = new URIish(remote.format(false));
        } catch (URISyntaxException e) {
            return null;
        }
        if (uri.getHost() == null || !RepoData.hostKey(uri.getHost()).equals(host)) {
            return null;
        }
        final String[] steps = remote.getOwnerAndName();
        return steps != null ? new GitHubRepoRef(steps[0], steps[1]) : null;
    }
}
