package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration of a hosting provider for a repository: the remotes that point to the server.
 */
public interface ProviderConfig {
    @NotNull
    List<RemoteName> getRemotes();

    /** The repositories on the server the remotes point to. */
    @NotNull
    List<HostingRepository> getRepositories();

    static @Nullable RemoteName findRemote(@NotNull ProviderConfig config, @NotNull RemoteName name) {
        return config.getRemotes().contains(name) ? name : null;
    }
}
