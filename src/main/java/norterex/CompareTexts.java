package norterex;

/**
 * Menu texts of the Compare actions.
 */
public final class CompareTexts {
    private CompareTexts() {
    }

    /** The title of the Compare page of the preferences. */
    public static String getTitle() {
        return "Compare";
    }

    public static String swapTitle() {
        return "Swap Sides";
    }

    public static String swapTooltip() {
        return "Swap the left and right side of the comparison.";
    }
}
