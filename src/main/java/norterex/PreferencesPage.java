package norterex;

/**
 * A page of the preferences that a start-up notice opens directly.
 */
public enum PreferencesPage {
    /** The Git executable. */
    EXECUTABLE,
    /** The hosting provider integrations. */
    HOSTING_PROVIDERS
}
