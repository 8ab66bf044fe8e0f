/*
 * Supplies the fixed menu title, shorter toolbar title and tooltip of the cherry-pick action; each
 * call returns the same literal.
 */
package norterex;

/**
 * Menu texts of the CherryPick actions.
 */
public final class CherryPickTexts {
    private CherryPickTexts() {
    }

    public static String title() {
        return "Cherry-Pick...";
    }

    public static String toolbarTitle() {
        return "Cherry-Pick";
    }

    public static String tooltip() {
        return "Apply the selected commit to the current branch.";
    }
}
