package norterex;

/**
 * Whether changes inside lines are detected and highlighted.
 */
public enum InnerlineMode {
    ENABLED, DISABLED
}
