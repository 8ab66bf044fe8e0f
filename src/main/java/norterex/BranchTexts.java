/*
 * Each method returns a fixed English string literal for a branch or tag action: menu titles,
 * shorter toolbar labels and tooltips, with nothing computed or localized.
 */
package norterex;

/**
 * Menu texts of the Branch actions.
 */
public final class BranchTexts {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private BranchTexts() {
    }

    public static String addBranchTitle() {
        return "Add Branch...";
    }

    /**
     * The toolbar label is the bare noun, without the trailing ellipsis of the menu title.
     */
    public static String addBranchToolbarTitle() {
        return "Branch";
    }

    public static String addBranchTooltip() {
        return "Create a new branch.";
    }

    public static String addTagTitle() {
        return "Add Tag...";
    }

    public static String addTagToolbarTitle() {
        return "Tag";
    }

    public static String addTagTooltip() {
        return "Create a new tag.";
    }

    public static String renameTitle() {
        return "Rename...";
    }

    public static String deleteTitle() {
        return "Delete...";
    }

    public static String resetTitle() {
        return "Reset...";
    }

    public static String trackedBranchTitle() {
        return "Change Tracked Branch...";
    }

    /**
     * Unlike the other titles here, this one has no ellipsis.
     */
    public static String detailsTitle() {
        return "Show Details";
    }
}
