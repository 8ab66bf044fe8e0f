/*
 * Returns the fixed texts of the Merge action and of the abort entry.
 */
package norterex;

/**
 * Menu texts of the Merge actions.
 */
public final class MergeTexts {
    private MergeTexts() {
    }

    /**
     * The menu title ends in an ellipsis, while toolbarTitle gives the same word without it.
     */
    public static String title() {
        return "Merge...";
    }

    public static String toolbarTitle() {
        return "Merge";
    }

    public static String tooltip() {
        return "Merge another branch into the current branch.";
    }

    public static String abortTitle() {
        return "Abort...";
    }
}
