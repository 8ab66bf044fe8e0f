package norterex;

/**
 * Share a {@link ViewContext} hands to its view.
 */
public interface ViewShare
{
}
