package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GitLab account a project is read with: the host of its remotes, the server's URL
 * (hosting-providers.yml "url", null when none) and the private token. The server's API is below
 * "/api/v4" of its URL; without one, of the setting gitlab.url for gitlab.com, else of
 * "https://host".
 */
final class RemoteRepo {
    /** The setting of the public server, for accounts that name no url. */
    static final String URL_KEY = "gitlab.url";
    private final @NotNull String hostName;
    private final @Nullable RemoteUrl remoteUrl;
    private final @Nullable String token;
    private final @NotNull String login;

    RemoteRepo(@NotNull String hostName, @Nullable RemoteUrl remoteUrl, @Nullable String token, @NotNull String login) {
        this.hostName = hostName;
        this.remoteUrl = remoteUrl;
        this.token = token;
        this.login = login;
    }

    /** The login the account connects with (its "user" parameter), else the account's name. */
    @NotNull
    String getLogin() {
        return login;
    }

    @NotNull
    String getApiUrl() {
        final String server = remoteUrl != null ? remoteUrl.format(false)
                : hostName.equals(AccountSet.PUBLIC_HOST) ? Defaults.get(URL_KEY, "https://" + hostName) : "https://" + hostName;
        return server.replaceAll("/+$", "") + "/api/v4";
    }

    @NotNull
    String getHostName() {
        return hostName;
    }

    @Nullable
    RemoteUrl getRemoteUrl() {
        return remoteUrl;
    }

    @Nullable
    String getToken() {
        return token;
    }
}
