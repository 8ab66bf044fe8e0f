package norterex;

/**
 * Texts of the Add or Create Repository dialog.
 */
public final class OpenRepositoryTexts {
    private OpenRepositoryTexts() {
    }

    public static String getTitle() {
        return "Add or Create Repository";
    }

    public static String getPathLabel() {
        return "Repository:";
    }

    public static String getBrowseTitle() {
        return "Choose the Repository Directory";
    }
}
