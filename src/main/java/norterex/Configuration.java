package norterex;

/**
 * The settings a window hands to the panels and repository contexts it creates.
 */
public interface Configuration
{
}
