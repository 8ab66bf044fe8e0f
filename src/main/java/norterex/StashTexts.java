/*
 * Holds the fixed menu, toolbar and tooltip strings of the stash actions as static methods; the
 * private constructor keeps the class from being instantiated.
 */
package norterex;

/**
 * Menu texts of the Stash actions.
 */
public final class StashTexts {
    private StashTexts() {
    }

    /**
     * The menu titles end in an ellipsis; the matching toolbar titles give the same words without
     * it.
     */
    public static String saveTitle() {
        return "Stash...";
    }

    public static String saveToolbarTitle() {
        return "Stash";
    }

    public static String saveTooltip() {
        return "Save the local changes as a stash.";
    }

    public static String saveSelectionTitle() {
        return "Stash Selected Files...";
    }

    public static String applyTitle() {
        return "Apply Stash...";
    }

    public static String applyToolbarTitle() {
        return "Apply Stash";
    }

    public static String applyTooltip() {
        return "Apply a stash to the working tree.";
    }

    public static String renameTitle() {
        return "Rename Stash...";
    }

    public static String dropTitle() {
        return "Drop Stash...";
    }

    public static String dropToolbarTitle() {
        return "Drop Stash";
    }

    public static String dropTooltip() {
        return "Delete the selected stash.";
    }
}
