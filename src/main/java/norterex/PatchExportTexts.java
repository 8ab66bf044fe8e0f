package norterex;

/**
 * Menu texts of the Patch export actions.
 */
public final class PatchExportTexts {
    private PatchExportTexts() {
    }

    public static String createPatchTitle() {
        return "Create Patch...";
    }
}
