/*
 * Fixed texts of the resolve action: menu title, shorter toolbar title and tooltip, each a
 * constant string.
 */
package norterex;

/**
 * Menu texts of the Resolve actions.
 */
public final class ResolveTexts {
    private ResolveTexts() {
    }

    public static String title() {
        return "Mark Resolved";
    }

    public static String toolbarTitle() {
        return "Resolve";
    }

    public static String tooltip() {
        return "Mark the selected conflicting files as resolved.";
    }
}
