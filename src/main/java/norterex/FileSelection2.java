package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a files view shows: the files of an anchor (a commit or the index), compared with a base
 * commit when one is given.
 */
final class FileSelection2
{
    @NotNull
    private final Anchor anchor;
    @Nullable
    private final CommitAnchor commitAnchor;

    FileSelection2(@NotNull Anchor anchor, @Nullable CommitAnchor commitAnchor)
    {
        this.anchor = anchor;
        this.commitAnchor = commitAnchor;
    }

    @NotNull
    Anchor getAnchor()
    {
        return anchor;
    }

    /**
     * The base commit the anchor is compared with, or null to compare with its parents.
     */
    @Nullable
    CommitAnchor getCommitAnchor()
    {
        return commitAnchor;
    }

    @Override
    public String toString()
    {
        return commitAnchor != null ? commitAnchor + ".." + anchor : String.valueOf(anchor);
    }
}
