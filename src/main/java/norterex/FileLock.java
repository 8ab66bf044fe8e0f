/*
 * Holds one LFS lock as a value: its id, the locked repository path, an optional owner name, the
 * lock time and whether it is exclusive. Equality and hashing use all five fields, so two locks
 * compare equal only when every field matches.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable description of an LFS lock: its id and the locked file's repository path.
 */
public class FileLock
{
    private final String id;
    private final RepoPath file;
    private final String ownerName;
    private final Date lockedAt;
    private final boolean exclusive;

    /**
     * This constructor is package-private, so locks are built inside this package, for example by
     * LfsLocksCache.readLocks. id, file and lockedAt must be non-null because hashCode
     * dereferences them.
     */
    FileLock(@NotNull String id, @NotNull RepoPath file, @Nullable String ownerName, @NotNull Date lockedAt, boolean exclusive)
    {
        this.id = id;
        this.file = file;
        this.ownerName = ownerName;
        this.lockedAt = lockedAt;
        this.exclusive = exclusive;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof FileLock))
        {
            return false;
        }
        FileLock lock = (FileLock)o;

        return Objects.equals(id, lock.id)
                && Objects.equals(file, lock.file)
                && Objects.equals(ownerName, lock.ownerName)
                && Objects.equals(lockedAt, lock.lockedAt)
                && exclusive == lock.exclusive;
    }

    @Override
    public int hashCode()
    {
        // Combines the field hashes with XOR. ownerName goes through Objects.hashCode because it
        // may be null, which hashes to 0.
        return id.hashCode() ^ file.hashCode() ^ Objects.hashCode(ownerName) ^ lockedAt.hashCode() ^ (exclusive ? 1:0);
    }

    /**
     * The lock's id.
     */
    @NotNull
    public String getId()
    {
        return id;
    }

    @Nullable
    public String getOwnerName()
    {
        return ownerName;
    }

    @NotNull
    public Date getLockedAt()
    {
        return lockedAt;
    }

    public boolean isExclusive()
    {
        return exclusive;
    }
}
