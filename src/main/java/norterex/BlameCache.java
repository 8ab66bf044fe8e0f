package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a blame is generated for: the client request (repository) and the file version to start
 * at, plus the versions earlier starts of the same blame had.
 */
public final class BlameCache {
    private final ClientRequest clientRequest;
    private final CommitPath target;
    private final List<CommitPath> earlierTargets;
    @Nullable
    private final BlameCache parent;

    private BlameCache(@NotNull ClientRequest clientRequest, @NotNull CommitPath target, @NotNull List<CommitPath> earlierTargets,
                       @Nullable BlameCache parent) {
        this.clientRequest = clientRequest;
        this.target = target;
        this.earlierTargets = earlierTargets;
        this.parent = parent;
    }

    @NotNull
    public static BlameCache create(@NotNull ClientRequest clientRequest, @NotNull CommitPath target) {
        return new BlameCache(clientRequest, target, Collections.emptyList(), null);
    }

    /** A cache for a new target that continues the given one, which was started at previousTarget. */
    @NotNull
    public static BlameCache extend(@NotNull BlameCache cache, @NotNull CommitPath previousTarget,
                                    @NotNull ClientRequest clientRequest, @NotNull CommitPath target) {
        final List<CommitPath> earlier = new ArrayList<>(cache.earlierTargets);
        earlier.add(previousTarget);
        return new BlameCache(clientRequest, target, Collections.unmodifiableList(earlier), cache);
    }

    @NotNull
    public ClientRequest clientRequest() {
        return clientRequest;
    }

    @NotNull
    public CommitPath target() {
        return target;
    }

    /** Same as {@link #clientRequest()}. */
    @NotNull
    public ClientRequest getRequest() {
        return clientRequest;
    }

    /** The cache this one continues ({@link #extend}), null for a first start. */
    @Nullable
    public BlameCache getParent() {
        return parent;
    }

    /** The targets of earlier starts, oldest first. */
    @NotNull
    public List<CommitPath> earlierTargets() {
        return earlierTargets;
    }

    @Override
    public String toString() {
        return target + " in " + clientRequest.getRoot();
    }
}
