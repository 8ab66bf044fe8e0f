/*
 * Holds the file entries, the optional root path and the selected and ignored key sets of a
 * commit's files.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitFileSet
{
    final List entries;
    final RepoPath root;
    @NotNull
    final Set ignoredKeys;
    final Set selectedKeys;

    public CommitFileSet(@NotNull List entries, @Nullable RepoPath root,
                         @NotNull Set selectedKeys, @NotNull Set ignoredKeys)
    {
        this.entries = entries;
        this.root = root;
        // Selected keys are copied, so later changes to the caller's set are not seen here.
        // Ignored keys and entries stay shared with the caller.
        this.selectedKeys = new HashSet(selectedKeys);
        this.ignoredKeys = ignoredKeys;
    }
}
