package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source of the changes of a repository context: its status, triggers, stashes and logged keys.
 */
public interface ChangeSource {
    @NotNull
    StatusProvider getStatusProvider();

    @NotNull
    TriggerWatcher getTriggerWatcher();

    StashSettings getStashSettings();

    /** The event log's keys matching keyName. */
    @NotNull
    Set lookupKeys(@NotNull String keyName, @Nullable Class keyType);

    @NotNull
    ResourceHolder getResourceHolder();
}
