/*
 * Supplies fixed strings for the Push, Push To and Gerrit push actions, each with a menu title, a
 * toolbar title and a tooltip, plus a menu title for Push Commits.
 */
package norterex;

/**
 * Menu texts of the Push actions.
 */
public final class PushTexts {
    /**
     * The private constructor keeps this static-only class from being instantiated outside itself.
     */
    private PushTexts() {
    }

    public static String pushTitle() {
        return "Push...";
    }

    public static String pushToolbarTitle() {
        return "Push";
    }

    public static String pushTooltip() {
        return "Push the current branch to its remote.";
    }

    public static String pushToTitle() {
        return "Push To...";
    }

    public static String pushToToolbarTitle() {
        return "Push To";
    }

    public static String pushToTooltip() {
        return "Push to a chosen remote branch.";
    }

    public static String gerritTitle() {
        return "Push to Gerrit...";
    }

    public static String gerritToolbarTitle() {
        return "Gerrit";
    }

    public static String gerritTooltip() {
        return "Push for review to Gerrit.";
    }

    public static String pushCommitsTitle() {
        return "Push Commits...";
    }
}
