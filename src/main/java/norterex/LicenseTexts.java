package norterex;

/**
 * Menu texts of the License actions.
 */
public final class LicenseTexts {
    private LicenseTexts() {
    }

    public static String registerTitle() {
        return "Register...";
    }
}
