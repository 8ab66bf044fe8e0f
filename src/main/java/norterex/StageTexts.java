/*
 * Supplies fixed English texts for the Stage actions; the menu and toolbar titles are the same
 * word.
 */
package norterex;

/**
 * Menu texts of the Stage actions.
 */
public final class StageTexts {
    private StageTexts() {
    }

    public static String title() {
        return "Stage";
    }

    public static String toolbarTitle() {
        return "Stage";
    }

    public static String tooltip() {
        return "Stage the selected files (add them to the Index).";
    }
}
