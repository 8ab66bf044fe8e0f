package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An svn-remote of a git-svn repository as {@link RemoteTracking} lists it: its id, URL and alias.
 */
public final class RemoteBranch implements BranchSource {

    private final RemoteName target;
    private final RemoteUrl url;
    private final String alias;

    public RemoteBranch(@NotNull RemoteName target, @NotNull RemoteUrl url, @NotNull String alias) {
        this.target = target;
        this.url = url;
        this.alias = alias;
    }

    @NotNull
    public RemoteName getTarget() {
        return target;
    }

    @NotNull
    public RemoteUrl getUrl() {
        return url;
    }

    @NotNull
    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return alias;
    }
}
