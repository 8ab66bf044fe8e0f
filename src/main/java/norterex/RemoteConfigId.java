package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The ID stored as remote.&lt;name&gt;.norterexID; it names the remote's namespace under
 * refs/meta/norterex/remotes/.
 */
public final class RemoteConfigId {
    private final @NotNull String id;

    public RemoteConfigId(@NotNull String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RemoteConfigId other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
