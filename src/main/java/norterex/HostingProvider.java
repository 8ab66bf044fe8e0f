package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting service the program integrates with, known by its id and recognized by the host
 * name in a remote URL.
 */
public enum HostingProvider implements RemoteInfo {
    GITHUB("github", "GitHub", "github.com"),
    GITLAB("gitlab", "GitLab", "gitlab.com"),
    BITBUCKET("bitbucket", "Bitbucket", "bitbucket.org"),
    /** A Bitbucket Server of one's own: its host is the one of the account's URL. */
    BITBUCKET_SERVER("bitbucket-server", "Bitbucket Server", "bitbucket-server");

    private final String id;
    private final String name;
    private final String host;

    HostingProvider(@NotNull String id, @NotNull String name, @NotNull String host) {
        this.id = id;
        this.name = name;
        this.host = host;
    }

    /** The provider's name, as the kind of its threads and refs. */
    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @NotNull
    public String getId() {
        return id;
    }

    /**
     * The provider's name, with its host in parentheses when withHost is set.
     */
    @NotNull
    public String getDisplayName(boolean withHost) {
        return withHost ? name + " (" + host + ")" : name;
    }

    /**
     * Whether the remote URL points to the provider's host; compared case-insensitively.
     */
    public boolean matches(@Nullable RemoteUrl url) {
        return url != null && url.format(false).toLowerCase(Locale.ROOT).contains(host);
    }
}
