package norterex;

/**
 * Supplies the nodes shown beside the Files view's entries; handed to the view's {@link EntryRequest}.
 */
interface NodeSource
{
}
