/*
 * Lets callers attach a decoded RepoPath and an ObjectId to each DirCache entry and read them back
 * later using the entry object itself as the key. Every slot starts null and is filled only by
 * setEntryInfo. In debug builds setEntryInfo also cross-checks the supplied values against the
 * entry's own id and raw path.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Copies the DirCache entries and adds per-entry path and id slots. Each entry is addressed by
 * its position here, kept in an identity map.
 */
class DirCacheIndex {
   /**
    * Set once, at class load, by the static block; gates the costly consistency checks in
    * setEntryInfo.
    */
   private static final boolean DEBUG;
   private final DirCacheEntry[] entries;
   /**
    * Keyed by identity, so lookups need the exact entry instance taken from the cache; an equal
    * but distinct object is not found.
    */
   private final Map<DirCacheEntry, Integer> positions = new IdentityHashMap<>();
   private final RepoPath[] paths;
   private final ObjectId[] objectIds;

   public DirCacheIndex(DirCache cache) {
      int entryCount = cache.getEntryCount();
      this.entries = new DirCacheEntry[entryCount];

      // Copied in cache order, so array position i always corresponds to cache.getEntry(i).
      for(int i = 0; i < entryCount; ++i) {
         this.entries[i] = cache.getEntry(i);
         this.positions.put(this.entries[i], i);
      }

      // Parallel to entries and of the same length; each slot stays null until setEntryInfo fills
      // it.
      this.paths = new RepoPath[entryCount];
      this.objectIds = new ObjectId[entryCount];
   }

   public int getEntryCount() {
      return this.entries.length;
   }

   public DirCacheEntry getEntry(int index) {
      return this.entries[index];
   }

   public RepoPath getPath(DirCacheEntry entry) {
      // Unboxing the map's Integer throws NullPointerException for an entry that did not come from
      // this cache.
      int entryIndex = this.positions.get(entry);
      Assertions.check(this.entries[entryIndex] == entry);
      // Null when setEntryInfo has not yet been called for this entry.
      return this.paths[entryIndex];
   }

   public ObjectId getObjectId(DirCacheEntry entry) {
      int entryIndex = this.positions.get(entry);
      Assertions.check(this.entries[entryIndex] == entry);
      return this.objectIds[entryIndex];
   }

   public void setEntryInfo(@NotNull DirCacheEntry entry, @NotNull RepoPath path, @NotNull ObjectId id) {
      // Each null argument is rejected with an IllegalArgumentException naming its position: 0
      // entry, 1 path, 2 id.
      if (entry == null) {
         reportNull(0);
      }

      if (path == null) {
         reportNull(1);
      }

      if (id == null) {
         reportNull(2);
      }

      int entryIndex = this.positions.get(entry);
      Assertions.check(this.entries[entryIndex] == entry);
      // Debug only: the id must equal the entry's own object id, and the path must equal the
      // RepoPath built from the entry's raw path decoded as UTF-8.
      if (DEBUG) {
         Assertions.check(id.equals(entry.getObjectId()));
         Assertions.check(path.equals(RepoPath.of(new String(entry.getRawPath(), StandardCharsets.UTF_8))));
      }

      this.paths[entryIndex] = path;
      this.objectIds[entryIndex] = id;
   }

   private static void reportNull(int index) {
      // Any index other than 1 or 2 is reported as argument 0.
      String message = String.format("Argument %s for @NotNull parameter must not be null", index == 1 ? "1" : (index == 2 ? "2" : "0"));
      throw new IllegalArgumentException(message);
   }

   static {
      DEBUG = BuildFlags.isDebug();
   }
}
