package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A walk's {@link ProgressListener} that stops the walk once the {@link CommitFilter} is cancelled.
 */
public final class CommitFilterAdapter implements ProgressListener {
    private final CommitFilter filter;

    public CommitFilterAdapter(@NotNull CommitFilter filter) {
        this.filter = filter;
    }

    @Override
    public void checkCancelled() {
        if (filter.isCancelled()) {
            throw new CommandAbortedException();
        }
    }
}
