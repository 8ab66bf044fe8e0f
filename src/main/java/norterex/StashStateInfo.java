package norterex;

/**
 * Whether the stash (and branch) commands are available for the selected repository, and
 * whether they are enabled now.
 */
public final class StashStateInfo {
    public static final StashStateInfo EMPTY = new StashStateInfo(false, false);

    private final boolean available;
    private final boolean enabled;

    public StashStateInfo(boolean available, boolean enabled) {
        this.available = available;
        this.enabled = enabled;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
