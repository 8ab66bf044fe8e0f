package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a blame is generated for: the client request (repository) and the file version to start
 * at, plus the versions earlier starts of the same blame had.
 */
public final class BlameCache {
    private final ClientRequest clientRequest;
    private final CommitPath target;
    private final List<CommitPath> earlierTargets;

    private BlameCache(@NotNull ClientRequest clientRequest, @NotNull CommitPath target, @NotNull List<CommitPath> earlierTargets) {
        this.clientRequest = clientRequest;
        this.target = target;
        this.earlierTargets = earlierTargets;
    }

    @NotNull
    public static BlameCache create(@NotNull ClientRequest clientRequest, @NotNull CommitPath target) {
        return new BlameCache(clientRequest, target, Collections.emptyList());
    }

    /** A cache for a new target that continues the given one, which was started at previousTarget. */
    @NotNull
    public static BlameCache extend(@NotNull BlameCache cache, @NotNull CommitPath previousTarget,
                                    @NotNull ClientRequest clientRequest, @NotNull CommitPath target) {
        final List<CommitPath> earlier = new ArrayList<>(cache.earlierTargets);
        earlier.add(previousTarget);
        return new BlameCache(clientRequest, target, Collections.unmodifiableList(earlier));
    }

    @NotNull
    public ClientRequest clientRequest() {
        return clientRequest;
    }

    @NotNull
    public CommitPath target() {
        return target;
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
