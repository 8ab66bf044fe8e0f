/*
 * Maps each submodule path to its status by comparing the gitlink entries of the index with those
 * in HEAD's tree. For a gitlink whose id is the same in both, it also opens the submodule's
 * working tree to compare its checked-out HEAD. create does all the reading through JGit, and the
 * instance afterwards only answers queries. Lookups go through a second map from a normalised key
 * to the stored path. With ignoreCase, a path that differs only in letter case still finds its
 * entry.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status of each submodule (gitlink) of a working tree: between HEAD and the index, and between
 * the index and the submodule's checked-out commit.
 */
public final class TreeStatusMap {
    /** Status of one submodule path. */
    public static final class Entry {
        private final StatusType statusType;
        private final ChangeType changeType;
        /**
         * This is the id the index records for the gitlink. It is null for a submodule found only
         * in HEAD.
         */
        private final ObjectId indexId;
        /**
         * This is the id HEAD's tree records. It is null when HEAD has no gitlink at the path, as
         * for one added in the index.
         */
        private final ObjectId headId;

        Entry(@NotNull StatusType statusType, @NotNull ChangeType changeType, @Nullable ObjectId indexId, @Nullable ObjectId headId) {
            this.statusType = statusType;
            this.changeType = changeType;
            this.indexId = indexId;
            this.headId = headId;
        }

        @NotNull
        public StatusType getStatusType() {
            return statusType;
        }

        /** The change between HEAD and the index, named as IndexStatusScanner.classifyChange does. */
        @NotNull
        public ChangeType getChangeType() {
            return changeType;
        }

        @Nullable
        public ObjectId getIndexId() {
            return indexId;
        }

        @Nullable
        public ObjectId getHeadId() {
            return headId;
        }

        @Override
        public String toString() {
            return statusType + "/" + changeType;
        }
    }

    /**
     * Keyed by the paths as read: index order first, then the paths found only in HEAD.
     */
    private final Map<RepoPath, Entry> entries;
    /**
     * Maps key(path) to the path stored in entries.
     */
    private final Map<RepoPath, RepoPath> keys = new HashMap<>();
    private final boolean ignoreCase;

    private TreeStatusMap(Map<RepoPath, Entry> entries, boolean ignoreCase) {
        this.entries = entries;
        this.ignoreCase = ignoreCase;
        // This runs after ignoreCase is assigned, because key depends on it.
        for (RepoPath path : entries.keySet())
            keys.put(key(path), path);
    }

    @NotNull
    public static TreeStatusMap create(@NotNull ScanContext context, @NotNull IndexStatusScanner indexState,
                                       @NotNull SubmoduleConfig submodules, boolean ignoreCase) throws GitException {
        final Map<RepoPath, ObjectId> indexIds = new LinkedHashMap<>();
        final Map<RepoPath, Boolean> conflicts = new HashMap<>();
        final DirCache dirCache = indexState.getDirCache();
        // Only gitlink entries are kept. A conflicted submodule has several stage entries at the
        // same path.
        for (int i = 0; i < dirCache.getEntryCount(); i++) {
            final DirCacheEntry entry = dirCache.getEntry(i);
            if (entry.getFileMode() != FileMode.GITLINK)
                continue;
            final RepoPath path = RepoPath.of(entry.getPathString());
            // Any nonzero stage marks the path as conflicted.
            if (entry.getStage() != DirCacheEntry.STAGE_0)
                conflicts.put(path, Boolean.TRUE);
            // putIfAbsent keeps the id of the first stage entry seen, so each path records exactly
            // one index id.
            indexIds.putIfAbsent(path, entry.getObjectId());
        }

        final Map<RepoPath, ObjectId> headIds = new LinkedHashMap<>();
        final ObjectId head = indexState.getHeadId();
        // On an unborn branch head is null and headIds stays empty, so every gitlink in the index
        // becomes STAGED/ADDED.
        if (head != null) {
            final Repository repository = indexState.getRepository();
            try (RevWalk revWalk = new RevWalk(repository); TreeWalk walk = new TreeWalk(repository)) {
                walk.addTree(revWalk.parseCommit(head).getTree());
                // The walk is recursive, so gitlinks inside subdirectories are reported with their
                // full paths.
                walk.setRecursive(true);
                while (walk.next()) {
                    if (walk.getFileMode(0) == FileMode.GITLINK)
                        headIds.put(RepoPath.of(walk.getPathString()), walk.getObjectId(0));
                }
            }
            catch (IOException e) {
                // An IOException from parsing the commit or walking its tree is rethrown as
                // GitException.
                throw new GitException(e);
            }
        }

        final Map<RepoPath, Entry> entries = new LinkedHashMap<>();
        for (Map.Entry<RepoPath, ObjectId> index : indexIds.entrySet()) {
            final RepoPath path = index.getKey();
            final ObjectId indexId = index.getValue();
            final ObjectId headId = headIds.get(path);
            final Entry entry;
            // The checks run in order. A conflict wins over any comparison, and a path missing
            // from HEAD counts as added. Differing ids count as staged and modified. Only when
            // HEAD and index hold the same id is the disk consulted; for example, HEAD id A with
            // index id B gives STAGED/MODIFIED without a disk check.
            if (conflicts.containsKey(path))
                entry = new Entry(StatusType.CONFLICTED, ChangeType.CONFLICT, indexId, headId);
            else if (headId == null)
                entry = new Entry(StatusType.STAGED, ChangeType.ADDED, indexId, null);
            else if (!headId.equals(indexId))
                entry = new Entry(StatusType.STAGED, ChangeType.MODIFIED, indexId, headId);
            else if (!isCheckedOutAt(context, path, indexId))
                entry = new Entry(StatusType.UNSTAGED, ChangeType.DELETED, indexId, headId);
            else
                entry = new Entry(StatusType.UNMODIFIED, ChangeType.DELETED, indexId, headId);
            entries.put(path, entry);
        }
        // A gitlink in HEAD with no index entry was removed from the index. Such paths are
        // appended after all index paths.
        for (Map.Entry<RepoPath, ObjectId> headEntry : headIds.entrySet()) {
            if (!entries.containsKey(headEntry.getKey()))
                entries.put(headEntry.getKey(), new Entry(StatusType.REMOVED, ChangeType.REMOVED, null, headEntry.getValue()));
        }
        return new TreeStatusMap(entries, ignoreCase);
    }

    /** Whether the submodule's working tree has the commit checked out; an uninitialised one counts as such. */
    private static boolean isCheckedOutAt(ScanContext context, RepoPath path, ObjectId commit) {
        final java.nio.file.Path dir = RepoPath.resolve(context.getWorkTree(), path);
        // Without a .git at the submodule directory, as with an uninitialised submodule, this
        // returns true, so the path reports UNMODIFIED.
        if (!java.nio.file.Files.exists(dir.resolve(Constants.DOT_GIT)))
            return true;
        try (Repository sub = new FileRepositoryBuilder().setWorkTree(dir.toFile()).setFS(context.getFileSystem()).build()) {
            // The submodule's resolved HEAD is compared with the recorded commit. When HEAD does
            // not resolve, the null is never equal, so the result is UNSTAGED.
            return Objects.equals(sub.resolve(Constants.HEAD), commit);
        }
        catch (IOException | IllegalArgumentException e) {
            // A submodule that cannot be opened counts as not checked out.
            return false;
        }
    }

    @NotNull
    public Set<RepoPath> getPaths() {
        // This is a live key view of the LinkedHashMap, in the order create added the paths.
        return entries.keySet();
    }

    @Nullable
    public Entry getStatus(@NotNull RepoPath path) {
        // The lookup goes by normalised key, then reads entries with the stored spelling, since
        // entries is keyed by the original paths.
        final RepoPath known = keys.get(key(path));
        return known != null ? entries.get(known) : null;
    }

    /** The changed submodules below a directory. */
    @NotNull
    public Collection<Entry> getChanges(@NotNull RepoPath dir) {
        final List<Entry> result = new ArrayList<>();
        final RepoPath dirKey = key(dir);
        for (Map.Entry<RepoPath, Entry> entry : entries.entrySet()) {
            final RepoPath pathKey = key(entry.getKey());
            // Keeps only entries strictly below dir that are not UNMODIFIED. For dir lib with
            // lib/one STAGED and lib/two UNMODIFIED, only lib/one's entry is returned.
            if (dirKey.isPrefixOf(pathKey) && !dirKey.equals(pathKey) && entry.getValue().getStatusType() != StatusType.UNMODIFIED)
                result.add(entry.getValue());
        }
        return result;
    }

    public boolean isSubmodule(@NotNull RepoPath path) {
        return keys.containsKey(key(path));
    }

    /** Whether the working tree has submodules at all. */
    public boolean isRelevant() {
        // This is true when at least one gitlink was found in the index or in HEAD.
        return !entries.isEmpty();
    }

    private RepoPath key(RepoPath path) {
        // Stored and queried paths both pass through this, so matching ignores case only when
        // ignoreCase is set.
        return ignoreCase ? path.toLowerCase() : path;
    }
}
