/*
 * Fixed English texts for Delete: the menu title with an ellipsis, a short toolbar label and the
 * tooltip.
 */
package norterex;

/**
 * Menu texts of the Delete actions.
 */
public final class DeleteTexts {
    private DeleteTexts() {
    }

    public static String title() {
        return "Delete...";
    }

    public static String toolbarTitle() {
        return "Delete";
    }

    public static String tooltip() {
        return "Delete the selected files from disk.";
    }
}
