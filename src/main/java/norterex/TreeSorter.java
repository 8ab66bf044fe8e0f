package norterex;

/**
 * Orders the entries of the Files view's directory tree; handed to the view's {@link EntryRequest}.
 */
interface TreeSorter
{
}
