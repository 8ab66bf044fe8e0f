package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit infos parsed for one repository, kept from one refresh to the next: commits never
 * change, so a refresh parses only the commits it has not seen. Each refresh points the factory at
 * its own object reader first.
 */
final class WalkerFactory {
    private final Map<CommitId,CommitInfo> infos = new HashMap<>();
    @Nullable
    private ObjectReader reader;

    @NotNull
    static WalkerFactory create() {
        return new WalkerFactory();
    }

    /**
     * Sets the reader of the refresh now running.
     *
     * @param dropCache true to forget the infos parsed so far
     */
    synchronized void configure(@NotNull ObjectReader reader, boolean dropCache) {
        this.reader = reader;
        if (dropCache) {
            infos.clear();
        }
    }

    /** Whether the object database of the current reader holds the commit. */
    synchronized boolean has(@NotNull CommitId id) throws IOException {
        return Assertions.notNull(reader).has(CommitIdConverter.toObjectId(id));
    }

    @Nullable
    synchronized CommitInfo get(@NotNull CommitId id) {
        return infos.get(id);
    }

    synchronized void put(@NotNull CommitInfo info) {
        infos.put(info.getId(), info);
    }
}
