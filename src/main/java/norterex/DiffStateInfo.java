package norterex;

/**
 * The diff state of the outgoing commits of the selection; {@link #EMPTY} outside outgoing mode.
 */
public final class DiffStateInfo {
    public static final DiffStateInfo EMPTY = new DiffStateInfo();
}
