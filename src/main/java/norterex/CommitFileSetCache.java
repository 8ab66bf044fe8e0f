/*
 * Stores a commit file set per repository. create() returns an implementation that keeps nothing,
 * so its get returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cache storage for commit file sets.
 */
public interface CommitFileSetCache
{
    @Nullable
    CommitFileSet get(@NotNull GitEnvironment repository);

    void put(@NotNull GitEnvironment repository, @Nullable CommitFileSet fileSet);

    static CommitFileSetCache create()
    {
        return new NullCommitFileSetCache();
    }
}
