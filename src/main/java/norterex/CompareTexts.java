package norterex;

/**
 * Menu texts of the Compare actions.
 */
public final class CompareTexts {
    private CompareTexts() {
    }

    public static String swapTitle() {
        return "Swap Sides";
    }

    public static String swapTooltip() {
        return "Swap the left and right side of the comparison.";
    }
}
