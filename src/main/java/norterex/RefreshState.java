package norterex;

/**
 * How a panel updates for a newly selected item: KEEP leaves the shown content as it is (the
 * item differs only in what the content does not depend on), RELOAD loads it again.
 */
public enum RefreshState
{
    KEEP,
    RELOAD
}
