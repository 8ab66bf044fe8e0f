/*
 * Serves a fixed list of file entries with no repository, head or status, a root path of
 * RepoPath.ROOT and no children.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File source over a fixed list of entries, without repository, head or status.
 */
class EmptyFileSource implements FileSource
{
    private final java.util.List entries;

    protected EmptyFileSource(List entries1)
    {
        // The list is kept as given, so later changes by the caller show up in getEntries.
        this.entries = entries1;
    }

    @Override
    @Nullable
    public GitEnvironment getRepository()
    {
        return null;
    }

    @Nullable
    public HeadState getHead()
    {
        return null;
    }

    @Override
    @NotNull
    public java.util.List getEntries()
    {
        // Returns a fresh copy on each call, so callers may change it without touching the stored
        // list.
        return new ArrayList(this.entries);
    }

    @Override
    @NotNull
    public RepoPath getRootNode()
    {
        return RepoPath.ROOT;
    }

    @Override
    @NotNull
    public java.util.List getChildren()
    {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public Repository2 getStatus()
    {
        return null;
    }

    @Override
    @Nullable
    public Object getValue()
    {
        // Always null, since getHead returns null.
        return getHead();
    }
}
