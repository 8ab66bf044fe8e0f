/*
 * Fixed English menu, toolbar and tooltip texts for the Remote actions, each returned by a static
 * method; the class holds no state and cannot be instantiated.
 */
package norterex;

/**
 * Menu texts of the Remote actions.
 */
public final class RemoteTexts {
    private RemoteTexts() {
    }

    public static String fetchTitle() {
        return "Fetch";
    }

    /**
     * Returns the same text as fetchTitle, but as its own method for the toolbar label.
     */
    public static String fetchToolbarTitle() {
        return "Fetch";
    }

    public static String fetchTooltip() {
        return "Fetch from all remotes.";
    }

    public static String fetchMoreTitle() {
        return "Fetch More...";
    }

    public static String addTitle() {
        return "Add Remote...";
    }

    public static String renameTitle() {
        return "Rename Remote...";
    }

    public static String removeTitle() {
        return "Remove Remote...";
    }

    public static String propertiesTitle() {
        return "Remote Properties...";
    }

    public static String upstreamTitle() {
        return "Set Upstream...";
    }

    public static String pruneTitle() {
        return "Prune Remote Branches...";
    }
}
