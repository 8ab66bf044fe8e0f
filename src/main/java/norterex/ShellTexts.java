package norterex;

/**
 * Menu texts of the Shell actions.
 */
public final class ShellTexts {
    private ShellTexts() {
    }

    public static String title() {
        return "Open Terminal";
    }
}
