/*
 * Fixed texts of the revert action: menu title with an ellipsis, shorter toolbar title and
 * tooltip.
 */
package norterex;

/**
 * Menu texts of the Revert actions.
 */
public final class RevertTexts {
    private RevertTexts() {
    }

    public static String title() {
        return "Revert Commit...";
    }

    public static String toolbarTitle() {
        return "Revert";
    }

    public static String tooltip() {
        return "Create a commit that undoes the selected commit.";
    }
}
