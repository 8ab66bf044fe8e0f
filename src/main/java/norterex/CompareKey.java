/*
 * Value key made of a commit request, a path id and an extra, compared as a whole to tell whether
 * two targets name the same comparison.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class CompareKey
{
    private final ClientRequest commit;
    private final CommitId path;
    private final CompareExtra extra;

    public CompareKey(@Nullable final ClientRequest commit, @Nullable final CommitId path, @Nullable final CompareExtra extra)
    {
        this.commit = commit;
        this.path = path;
        this.extra = extra;
    }

    @Override
    public String toString()
    {
        // The extra is left out of the text.
        return commit + "" + path;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o != null && o.getClass() == this.getClass()) {
            final CompareKey other = (CompareKey)o;
            // The commit is matched with ClientRequest.areEqual; path and extra use
            // Objects.equals, so two nulls match.
            return ClientRequest.areEqual(commit, other.commit) && Objects.equals(path, other.path) && Objects.equals(extra, other.extra);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // XOR of the three hashes with null counted as 0, so a key of all nulls hashes to 0.
        return (commit != null ? commit.hashCode() : 0) ^
                (path != null ? path.hashCode() : 0) ^
                (extra != null ? extra.hashCode() : 0);
    }

    @Nullable
    public ClientRequest getCommit()
    {
        return commit;
    }

    @Nullable
    public CommitId getPath()
    {
        return path;
    }

    @Nullable
    public CompareExtra getExtra()
    {
        return extra;
    }

    public boolean isComplete()
    {
        // The all-null key that FilesPopulator passes when clearing files is never complete.
        return commit != null && path != null && extra != null;
    }
}
