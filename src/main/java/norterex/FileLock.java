package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable description of an LFS lock. When built by LfsLocksCache, path holds the lock id and
 * file holds the locked file's repository path.
 */
public class FileLock
{
    private final String path;
    private final RepoPath file;
    private final String ownerName;
    private final Date lockedAt;
    private final boolean exclusive;

    FileLock(@NotNull String path, @NotNull RepoPath file, @Nullable String ownerName, @NotNull Date lockedAt, boolean exclusive)
    {
        this.path = path;
        this.file = file;
        this.ownerName = ownerName;
        this.lockedAt = lockedAt;
        this.exclusive = exclusive;
    }

    /**
     * Compares all five fields. ownerName may be null on both sides and still match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof FileLock))
        {
            return false;
        }
        FileLock lock = (FileLock)o;

        return Objects.equals(path, lock.path)
                && Objects.equals(file, lock.file)
                && Objects.equals(ownerName, lock.ownerName)
                && Objects.equals(lockedAt, lock.lockedAt)
                && exclusive == lock.exclusive;
    }

    /**
     * Consistent with equals(). Objects.hashCode maps a null owner to 0, and exclusive affects
     * only the lowest bit.
     */
    @Override
    public int hashCode()
    {
        return path.hashCode() ^ file.hashCode() ^ Objects.hashCode(ownerName) ^ lockedAt.hashCode() ^ (exclusive ? 1:0);
    }

    /**
     * Returns the value passed as path, which is the lock id for locks read by LfsLocksCache.
     */
    @NotNull
    public String getPath()
    {
        return path;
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
