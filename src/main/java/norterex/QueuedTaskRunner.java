package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The task runner of a view's loader: its loads run one after another on the runner's own
 * background thread, and each cancel drops the queued ones.
 */
public class QueuedTaskRunner extends TaskRunner {

    /**
     * The loads run on the runner's background thread; what they hand to the UI goes through
     * {@link ApplicationThread}, so the given options are not needed to run them.
     */
    public QueuedTaskRunner(@NotNull Options options) {
        super();
    }
}
