package norterex;

/**
 * The state of a repository root a log window opens; a root that is NOT_FOUND fails to open
 * without an error dialog.
 */
public enum RootState {
    NOT_FOUND
}
