package norterex;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the Bitbucket account of a repository: the first account of the kind in
 * hosting-providers.yml whose server one of the repository's remotes points to (Cloud: a remote
 * on bitbucket.org; Server: a remote on the host of the account's url).
 */
final class BitbucketConfigs {
    /** The setting of Bitbucket Cloud's REST API, for accounts that name no url. */
    static final String API_URL_KEY = "bitbucket.api.url";

    private BitbucketConfigs() {
    }

    /** The Bitbucket Cloud account of the repository among the accounts of the preferences. */
    @Nullable
    static BitbucketConfig find(@NotNull RepoKey key, @NotNull HostingPreferences preferences) {
        return find(key, preferences.getAccounts(), HostingProvider.BITBUCKET);
    }

    @Nullable
    static BitbucketConfig find(@NotNull RepoKey key, @NotNull HostingProviders accounts, @NotNull HostingProvider kind) {
        final RemoteTracking remotes;
        try {
            remotes = RemoteTracking.loadFromPath(key.getRepository().getPath(), new FsCheckedRepositoryValidator(FS.DETECTED));
        } catch (GitException e) {
            return null;
        }
        for (ProjectSpec account : accounts.getProjects()) {
            final ProjectInfo info = account.getInfo();
            if (!info.getType().equals(kind.getId())) {
                continue;
            }
            final String url = kind == HostingProvider.BITBUCKET
                    ? (info.getParameter("url") != null ? info.getParameter("url") : Defaults.get(API_URL_KEY, "https://api.bitbucket.org"))
                    : info.getParameter("url");
            if (url == null) {
                continue;
            }
            final RemoteUrl webUrl = kind == HostingProvider.BITBUCKET ? BitbucketConfig.URL_BASE : RemoteUrl.parse(url);
            final BitbucketApi api = new BitbucketApi(url, info.getParameter("token"));
            final List<RemoteName> names = new ArrayList<>();
            final List<HostingRepository> repositories = new ArrayList<>();
            final List<HostingRepository> remoteRepositories = new ArrayList<>();
            for (RefSettings remote : remotes.getRemotes()) {
                final BitbucketRepository repository = toRepository(kind, remote.getUrl(), webUrl, api);
                if (repository != null) {
                    names.add(remote.getRemoteRefName());
                    remoteRepositories.add(repository);
                    if (!repositories.contains(repository)) {
                        repositories.add(repository);
                    }
                }
            }
            if (!names.isEmpty()) {
                return new BitbucketConfig(info.getParameter("user") != null ? info.getParameter("user") : account.getName(), webUrl, names, repositories, remoteRepositories);
            }
        }
        return null;
    }

    /** Whether a remote points to the server of an account of the kind. */
    static boolean pointsTo(@NotNull RemoteTracking remotes, @NotNull HostingProvider kind, @NotNull HostingProviders accounts) {
        for (ProjectSpec account : accounts.getProjects()) {
            final String url = account.getInfo().getParameter("url");
            if (account.getInfo().getType().equals(kind.getId()) && (kind == HostingProvider.BITBUCKET || url != null)) {
                final RemoteUrl webUrl = kind == HostingProvider.BITBUCKET ? BitbucketConfig.URL_BASE : RemoteUrl.parse(url);
                for (RefSettings remote : remotes.getRemotes()) {
                    if (repositorySteps(kind, remote.getUrl(), webUrl) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The repository a remote URL names on the server, from the last two steps of its path (e.g.
     * "https://bitbucket.org/team/app.git", "http://host/scm/KEY/app.git"); null for a remote on
     * another server.
     */
    @Nullable
    static BitbucketRepository toRepository(@NotNull HostingProvider kind, @NotNull RemoteUrl remote, @NotNull RemoteUrl webUrl, @NotNull BitbucketApi api) {
        final String[] steps = repositorySteps(kind, remote, webUrl);
        return steps != null ? new BitbucketRepository(kind, steps[0], steps[1], api) : null;
    }

    /** The owner and slug a remote URL names on the server, null for a remote on another server. */
    private static String @Nullable [] repositorySteps(@NotNull HostingProvider kind, @NotNull RemoteUrl remote, @NotNull RemoteUrl webUrl) {
        if (kind == HostingProvider.BITBUCKET ? !kind.matches(remote) : !sameHost(remote, webUrl)) {
            return null;
        }
        return remote.getOwnerAndName();
    }

    private static boolean sameHost(@NotNull RemoteUrl remote, @NotNull RemoteUrl server) {
        try {
            final String host = new URIish(remote.format(false)).getHost();
            return host != null && host.equalsIgnoreCase(new URIish(server.format(false)).getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
