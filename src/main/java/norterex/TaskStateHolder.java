package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told how a piece of background work ended: the {@link TaskRunner} that ran it, or a panel
 * whose stage and unstage tasks report back to it.
 */
public interface TaskStateHolder {
    void setState(@NotNull TaskState state);
}
