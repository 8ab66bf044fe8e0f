package norterex;

/**
 * The kind of window a set of actions is registered for.
 */
public enum ActionScope {
    /** The repository (main) window. */
    REPOSITORY,
    /** The log window of one repository. */
    LOG
}
