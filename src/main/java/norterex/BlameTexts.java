/*
 * Supplies the fixed English menu titles, toolbar titles and tooltips of two actions, one showing
 * who changed each line of the selected file, one its history; each method returns a literal.
 */
package norterex;

/**
 * Menu texts of the Blame actions.
 */
public final class BlameTexts {
    /**
     * Private, so this holder of static methods is never instantiated.
     */
    private BlameTexts() {
    }

    public static String blameTitle() {
        return "Blame";
    }

    public static String blameToolbarTitle() {
        return "Blame";
    }

    public static String blameTooltip() {
        return "Show who changed each line of the selected file.";
    }

    public static String investigateTitle() {
        return "Investigate...";
    }

    public static String investigateToolbarTitle() {
        return "Investigate";
    }

    public static String investigateTooltip() {
        return "Investigate the history of the selected file.";
    }
}
