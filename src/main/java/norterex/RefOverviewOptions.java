package norterex;

/**
 * Options of the branches view's ref overview: the kinds of its rows.
 */
public final class RefOverviewOptions {
    /** A remote's row. */
    public static final int REMOTE = 4;
}
