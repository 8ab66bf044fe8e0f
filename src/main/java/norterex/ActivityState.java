package norterex;

/**
 * Whether a view is running foreground work.
 */
public enum ActivityState {
    IDLE,
    BUSY
}
