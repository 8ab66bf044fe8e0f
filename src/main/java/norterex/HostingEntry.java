package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository on a hosting server that a remote of the local repository points to, with the
 * account it is read with: its credentials (server URL, host), API URL and token.
 */
final class HostingEntry {
    private final @NotNull CredentialEntry credentials;
    private final @NotNull GitHubRepoRef repoRef;
    private final @NotNull RemoteUrl apiUrl;
    private final @Nullable String token;

    HostingEntry(@NotNull CredentialEntry credentials, @NotNull GitHubRepoRef repoRef, @NotNull RemoteUrl apiUrl, @Nullable String token) {
        this.credentials = credentials;
        this.repoRef = repoRef;
        this.apiUrl = apiUrl;
        this.token = token;
    }

    /** The API of the account's server, connected for the repository; its web pages are at the server's url. */
    @NotNull
    GitHubApi connect() {
        final String url = credentials.getServerUrl();
        return new GitHubApi(apiUrl, url != null ? RemoteUrl.parse(url) : GitHubApi.forHost(RepoData.hostKey(credentials.getHost())).getWebUrl(),
                token, repoRef);
    }

    /** The login the account connects with (its "user" parameter), else the account's name. */
    @NotNull
    String getLogin() {
        final Object user = credentials.values.get("user");
        return String.valueOf(user != null ? user : credentials.getName());
    }

    @NotNull
    CredentialEntry getCredentials() {
        return credentials;
    }

    @NotNull
    GitHubRepoRef getRepoRef() {
        return repoRef;
    }
}
