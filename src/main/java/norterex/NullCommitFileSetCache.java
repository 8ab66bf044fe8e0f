/*
 * A cache that stores nothing: get always returns null and put ignores its arguments.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullCommitFileSetCache implements CommitFileSetCache
{
    @Override
    @Nullable
    public CommitFileSet get(@NotNull GitEnvironment repository)
    {
        return null;
    }

    @Override
    public void put(@NotNull GitEnvironment repository, @Nullable CommitFileSet fileSet)
    {
    }
}
