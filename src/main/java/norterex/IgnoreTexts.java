/*
 * Fixed strings for the Ignore actions: a menu title with an ellipsis, a shorter toolbar title and
 * a tooltip.
 */
package norterex;

/**
 * Menu texts of the Ignore actions.
 */
public final class IgnoreTexts {
    private IgnoreTexts() {
    }

    public static String title() {
        return "Ignore...";
    }

    public static String toolbarTitle() {
        return "Ignore";
    }

    public static String tooltip() {
        return "Ignore the selected files.";
    }
}
