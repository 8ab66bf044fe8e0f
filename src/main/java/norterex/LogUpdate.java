package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Result of LogUpdater.updateForNewLog: the working-tree details a log build starts from.
 */
public final class LogUpdate {
    /**
     * No working-tree state and no changes.
     */
    public static final LogUpdate EMPTY = new LogUpdate(new UpdateDetails(null, false, false));

    @NotNull
    private final UpdateDetails details;

    public LogUpdate(@NotNull UpdateDetails details) {
        this.details = details;
    }

    @NotNull
    public UpdateDetails getDetails() {
        return details;
    }
}
