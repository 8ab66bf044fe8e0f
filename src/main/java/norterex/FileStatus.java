/*
 * Immutable record of one cached file change: the old and new repository path, the ChangeType, an
 * optional object id, the size and the modification time. The first create form takes the id, size
 * and time from an EntryState and accepts only the lowercase added, removed and missing types. The
 * second form takes the size and time directly and leaves the id null, which is how
 * StatusCollector records untracked files.
 */
package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileStatus {

  // ~ Instance fields ========================================================

  @NotNull private final RepoPath oldPath;
  @NotNull private final RepoPath newPath;
  @NotNull private final ChangeType type;
  @Nullable private final ObjectId objectId;
  private final long size;
  private final long modified;

  // ~ Static methods =========================================================

  public static FileStatus create(@NotNull RepoPath oldPath,
                                   @NotNull RepoPath newPath,
                                   @NotNull ChangeType type,
                                   @NotNull EntryState metadata) {
    // This is a precondition: any other type would pick an id from the wrong side.
    Assertions
        .assertTrue(type == ChangeType.added
                || type == ChangeType.removed
                || type == ChangeType.missing);
    // A removed entry takes its id from HEAD, because ChangeType.REMOVED marks a path found only
    // in HEAD; added and missing entries take the index id.
    ObjectId objectId = type != ChangeType.removed ? metadata.getIndexId() : metadata.getHeadId();
    return new FileStatus(oldPath, newPath, type,
                           objectId, metadata.getSize(),
                           metadata.getLastModified());
  }

  public static FileStatus create(@NotNull RepoPath oldPath,
                                   @NotNull RepoPath newPath,
                                   @NotNull ChangeType type,
                                   long size,
                                   long modified) {
    // No EntryState is available here, so getObjectId returns null for statuses built this way.
    return new FileStatus(oldPath, newPath, type,
                           null, size, modified);
  }

  // ~ Constructors ===========================================================

  private FileStatus(@NotNull RepoPath oldPath,
                     @NotNull RepoPath newPath,
                     @NotNull ChangeType type,
                     @Nullable ObjectId objectId,
                     long size,
                     long modified) {
    this.oldPath = oldPath;
    this.newPath = newPath;
    this.type = type;
    this.objectId = objectId;
    this.size = size;
    this.modified = modified;
  }

  // ~ Accessors ==============================================================

  @NotNull
  public RepoPath getOldPath() {
    RepoPath path = this.oldPath;
    return path;
  }

  @NotNull
  public RepoPath getNewPath() {
    RepoPath path = this.newPath;
    return path;
  }

  @NotNull
  public ChangeType getType() {
    ChangeType type = this.type;
    return type;
  }

  @Nullable
  public ObjectId getObjectId() {
    // This is null for every status made by the size-and-time create form.
    return this.objectId;
  }

  public long getSize() {
    return this.size;
  }

  public long getModified() {
    return this.modified;
  }

}
