package norterex;

/**
 * How a log graph view loads its graph again: DEFAULT keeps what is loaded and shows interim
 * graphs while it loads, RESET loads the whole log again, NO_INTERMEDIATE_UPDATES shows only the
 * finished graph.
 */
public enum UpdateMode2 {
    DEFAULT,
    RESET,
    NO_INTERMEDIATE_UPDATES;

    /** Whether interim graphs of the load are shown before it finishes. */
    public boolean allowsIntermediateUpdates() {
        return this != NO_INTERMEDIATE_UPDATES;
    }
}
