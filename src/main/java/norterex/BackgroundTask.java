package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Work a {@link BackgroundLoader} runs off the UI thread.
 */
public interface BackgroundTask {

    String getName();

    /** Does the work; stops early once the filter is cancelled. */
    void onPrepared(@NotNull CommitFilter filter) throws UpdateException;
}
