package norterex;

/**
 * The settings a window hands to the panels and repository contexts it creates.
 */
public interface Configuration
{
  /** No settings beyond the preferences. */
  Configuration NONE = new Configuration() {
  };
}
