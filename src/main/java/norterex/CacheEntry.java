package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a graph table shows of its rows at one time: the ids of the selected commits, so that they
 * are selected again once the table shows the graph anew.
 */
public final class CacheEntry {
    @NotNull
    private final Set<CommitId> selected = new LinkedHashSet<>();

    public CacheEntry(@NotNull Collection<?> selectedRows) {
        for (Object row : selectedRows) {
            if (row instanceof Commit commit && commit.getCommitId() != null) {
                selected.add(commit.getCommitId());
            }
        }
    }

    @NotNull
    public Set<CommitId> getSelected() {
        return selected;
    }
}
