package norterex;

/**
 * Menu texts of the Open actions.
 */
public final class OpenTexts {
    private OpenTexts() {
    }

    public static String openTitle() {
        return "Open";
    }
}
