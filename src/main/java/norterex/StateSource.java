package norterex;

/**
 * Supplies the commit details state of the Files view; handed to the view's {@link EntryRequest}.
 */
interface StateSource
{
}
