/*
 * Supplies the fixed English labels for the Synchronize action: the full title, the short toolbar
 * title and the tooltip.
 */
package norterex;

/**
 * Menu texts of the Synchronize actions.
 */
public final class SynchronizeTexts {
    private SynchronizeTexts() {
    }

    public static String title() {
        return "Synchronize";
    }

    public static String toolbarTitle() {
        return "Sync";
    }

    public static String tooltip() {
        return "Pull and push the current branch.";
    }
}
