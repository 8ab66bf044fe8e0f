package norterex;

/**
 * The file filter state of the Files view; handed to the view's {@link EntryRequest}.
 */
public interface FilterState
{
}
