package norterex;

/**
 * Menu texts of the Preferences actions.
 */
public final class PreferencesTexts {
    private PreferencesTexts() {
    }

    public static String title() {
        return "Preferences...";
    }
}
