package norterex;

/**
 * Where a transient message is shown.
 */
public enum Placement {
    /** At the mouse pointer. */
    CURSOR,
    /** Below the control. */
    CONTROL
}
