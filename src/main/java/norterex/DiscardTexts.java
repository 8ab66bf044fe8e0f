/*
 * Fixed texts for the Discard action: the menu label with an ellipsis, the toolbar label and the
 * tooltip.
 */
package norterex;

/**
 * Menu texts of the Discard actions.
 */
public final class DiscardTexts {
    private DiscardTexts() {
    }

    public static String title() {
        return "Discard...";
    }

    public static String toolbarTitle() {
        return "Discard";
    }

    public static String tooltip() {
        return "Discard the changes of the selected files.";
    }
}
