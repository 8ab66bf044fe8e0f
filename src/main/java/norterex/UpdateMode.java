package norterex;

/**
 * Whether the program looks for new versions: never, when asked, or at each start once per version.
 */
public enum UpdateMode {
    DISABLED, MANUAL, AUTOMATIC
}
