package norterex;

/**
 * Resources (images, fonts, colours) a {@link ViewContext} hands to its view.
 */
public interface ViewResources
{
}
