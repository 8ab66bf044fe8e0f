package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Bitbucket account of a repository: the remotes that point to its server, the repositories
 * there and the server's web address.
 */
final class BitbucketConfig implements ProviderConfig {
    /** The web address of Bitbucket Cloud. */
    static final RemoteUrl URL_BASE = RemoteUrl.parse("https://bitbucket.org");

    private final @NotNull String login;
    private final @NotNull RemoteUrl webUrl;
    private final @NotNull List<RemoteName> remotes;
    private final @NotNull List<HostingRepository> repositories;
    private final @NotNull List<HostingRepository> remoteRepositories;

    BitbucketConfig(@NotNull String login, @NotNull RemoteUrl webUrl, @NotNull List<RemoteName> remotes,
                    @NotNull List<HostingRepository> repositories, @NotNull List<HostingRepository> remoteRepositories) {
        this.login = login;
        this.webUrl = webUrl;
        this.remotes = remotes;
        this.repositories = repositories;
        this.remoteRepositories = remoteRepositories;
    }

    @NotNull
    static List<HostingRepository> getRepositories(@NotNull ProviderConfig config) {
        return config.getRepositories();
    }

    @NotNull
    @Override
    public List<RemoteName> getRemotes() {
        return remotes;
    }

    @NotNull
    @Override
    public List<HostingRepository> getRepositories() {
        return repositories;
    }

    /** The repository each remote of {@link #getRemotes()} points to, in the same order. */
    @NotNull
    List<HostingRepository> getRemoteRepositories() {
        return remoteRepositories;
    }

    /** The login the account connects with (its "user" parameter), else its name in hosting-providers.yml. */
    @NotNull
    String getLogin() {
        return login;
    }

    @NotNull
    RemoteUrl getWebUrl() {
        return webUrl;
    }
}
