package norterex;

/**
 * Titles of the release notes and change log pages.
 */
public final class StringResources {
    private StringResources() {
    }

    public static String releaseNotesTitle() {
        return "Release Notes";
    }

    public static String changelogTitle() {
        return "Change Log";
    }
}
