package norterex;

/**
 * Titles of the release notes and change log pages.
 */
public final class StringResources {
    private StringResources() {
    }

    /** The title of the program's own dialogs: the product name. */
    public static String getDialogTitle() {
        return ProductInfo.getName();
    }

    public static String releaseNotesTitle() {
        return "Release Notes";
    }

    public static String changelogTitle() {
        return "Change Log";
    }
}
