package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Builds in-memory indexes from a tree plus changed paths, for writing trees without a work tree.
 * A change with a null object ID removes the path.
 */
public final class DirCacheUtils {
    private DirCacheUtils() {
    }

    /**
     * An in-memory index holding the tree of the given commit with the changes applied.
     */
    public static @NotNull DirCache buildFromTree(@NotNull Repository repo, @NotNull ObjectId commitId,
            @NotNull Map<RepoPath, Pair<ObjectId, FileMode>> changes) throws IOException {
        final DirCache cache = DirCache.newInCore();
        final DirCacheBuilder builder = cache.builder();
        try (RevWalk walk = new RevWalk(repo); ObjectReader reader = repo.newObjectReader()) {
            builder.addTree(new byte[0], DirCacheEntry.STAGE_0, reader, walk.parseCommit(commitId).getTree());
        }
        builder.finish();

        final List<DirCacheEntry> entries = new ArrayList<>();
        for (int i = 0; i < cache.getEntryCount(); i++) {
            final DirCacheEntry entry = cache.getEntry(i);
            if (!changes.containsKey(RepoPath.of(entry.getPathString()))) {
                entries.add(entry);
            }
        }
        final DirCacheBuilder result = cache.builder();
        for (DirCacheEntry entry : entries) {
            result.add(entry);
        }
        addEntries(changes, result);
        result.finish();
        return cache;
    }

    /** Adds every change that has an object ID; the builder sorts them on finish. */
    public static void addEntries(@NotNull Map<RepoPath, Pair<ObjectId, FileMode>> changes,
            @NotNull DirCacheBuilder builder) {
        for (Map.Entry<RepoPath, Pair<ObjectId, FileMode>> change : changes.entrySet()) {
            final ObjectId id = change.getValue().getFirst();
            if (id == null) {
                continue;
            }
            final DirCacheEntry entry = new DirCacheEntry(change.getKey().getPath());
            entry.setFileMode(change.getValue().getSecond());
            entry.setObjectId(id);
            builder.add(entry);
        }
    }
}
