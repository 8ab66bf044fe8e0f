package norterex;

/**
 * Texts of the welcome page.
 */
public final class WelcomeTexts {
    public static final String TITLE = "Welcome";

    private WelcomeTexts() {
    }
}
