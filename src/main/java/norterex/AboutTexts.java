package norterex;

/**
 * Menu texts of the About actions.
 */
public final class AboutTexts {
    private AboutTexts() {
    }

    public static String title() {
        return "About";
    }
}
