package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The cancel tokens a log refresh can be given besides its task's own.
 */
final class Filters {
    private Filters() {
    }

    /**
     * Never cancels, so the refresh stops only when its task is cancelled.
     */
    @NotNull
    static CommitFilter none() {
        return CommitFilter.NONE;
    }
}
