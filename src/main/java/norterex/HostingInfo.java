package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting side of a repository: the URL of the remote it is hosted at.
 */
public final class HostingInfo {
    private final String remoteUrl;

    public HostingInfo(@NotNull String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @NotNull
    public String getRemoteUrl() {
        return remoteUrl;
    }
}
