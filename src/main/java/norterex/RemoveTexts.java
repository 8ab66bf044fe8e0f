/*
 * Fixed English menu title, toolbar title and tooltip for the Remove action, each from a static
 * method.
 */
package norterex;

/**
 * Menu texts of the Remove actions.
 */
public final class RemoveTexts {
    private RemoveTexts() {
    }

    public static String title() {
        return "Remove...";
    }

    public static String toolbarTitle() {
        return "Remove";
    }

    public static String tooltip() {
        return "Remove the selected files from version control.";
    }
}
