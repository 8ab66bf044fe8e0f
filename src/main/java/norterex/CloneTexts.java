package norterex;

/**
 * Menu texts of the Clone actions.
 */
public final class CloneTexts {
    private CloneTexts() {
    }

    public static String title() {
        return "Clone...";
    }
}
