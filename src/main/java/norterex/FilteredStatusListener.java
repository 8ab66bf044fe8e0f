package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of status listeners that keep some of the events: ignores all of them unless a subclass
 * overrides the method, and stops when its cancel token says so.
 */
abstract class FilteredStatusListener implements StatusListener {
    private final CommitFilter filter;

    protected FilteredStatusListener(@NotNull CommitFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onStatus(@NotNull StatusEntry entry) {
    }

    @Override
    public void onChange(@NotNull PathStatus status, @NotNull ChangeKind kind) {
    }

    @Override
    public void onOther(@NotNull SubmoduleStatus status) {
    }

    @Override
    public boolean isCancelled() {
        return filter.isCancelled();
    }
}
