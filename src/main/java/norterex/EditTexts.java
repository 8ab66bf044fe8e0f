/*
 * Fixed texts for the Edit actions' menu item, toolbar button and tooltip, served by static
 * methods.
 */
package norterex;

/**
 * Menu texts of the Edit actions.
 */
public final class EditTexts {
    private EditTexts() {
    }

    public static String title() {
        return "Edit";
    }

    public static String toolbarTitle() {
        return "Edit";
    }

    public static String tooltip() {
        return "Edit the selected file.";
    }
}
