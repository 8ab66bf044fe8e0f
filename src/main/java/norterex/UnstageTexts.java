/*
 * Returns the fixed English menu title, toolbar title and tooltip of the Unstage actions; both
 * titles are the same word.
 */
package norterex;

/**
 * Menu texts of the Unstage actions.
 */
public final class UnstageTexts {
    private UnstageTexts() {
    }

    public static String title() {
        return "Unstage";
    }

    public static String toolbarTitle() {
        return "Unstage";
    }

    public static String tooltip() {
        return "Unstage the selected files (remove their changes from the Index).";
    }
}
