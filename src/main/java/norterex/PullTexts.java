/*
 * Supplies the fixed menu title, toolbar title and tooltip strings of the Pull action as static
 * methods.
 */
package norterex;

/**
 * Menu texts of the Pull actions.
 */
public final class PullTexts {
    private PullTexts() {
    }

    public static String title() {
        return "Pull...";
    }

    public static String toolbarTitle() {
        return "Pull";
    }

    public static String tooltip() {
        return "Fetch from the remote and merge or rebase the current branch.";
    }
}
