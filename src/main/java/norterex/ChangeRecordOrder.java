package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders change records by their paths in the given path order.
 */
public final class ChangeRecordOrder implements Comparator<ChangeRecord> {
    private final Comparator<RepoPath> pathOrder;

    public ChangeRecordOrder(@NotNull Comparator<RepoPath> pathOrder) {
        this.pathOrder = pathOrder;
    }

    @Override
    public int compare(ChangeRecord a, ChangeRecord b) {
        return pathOrder.compare(a.getPath(), b.getPath());
    }
}
