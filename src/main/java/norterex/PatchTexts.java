package norterex;

/**
 * Menu texts of the Patch actions.
 */
public final class PatchTexts {
    private PatchTexts() {
    }

    public static String applyTitle() {
        return "Apply Patch...";
    }
}
