package norterex;

/**
 * Yes, no or not known.
 */
public enum TriState {
    TRUE, FALSE, UNKNOWN;

    public static TriState of(boolean value) {
        return value ? TRUE : FALSE;
    }
}
