/*
 * Supplies fixed strings for the rebase actions: a rebase title, toolbar title and tooltip, plus
 * menu titles for rebasing HEAD to a commit, rebasing to HEAD, rebasing onto, the interactive
 * rebase variants and autosquash.
 */
package norterex;

/**
 * Menu texts of the Rebase actions.
 */
public final class RebaseTexts {
    /**
     * The private constructor keeps this static-only class from being instantiated outside itself.
     */
    private RebaseTexts() {
    }

    public static String rebaseTitle() {
        return "Rebase...";
    }

    public static String rebaseToolbarTitle() {
        return "Rebase";
    }

    public static String rebaseTooltip() {
        return "Rebase the current branch onto another commit.";
    }

    public static String headToTitle() {
        return "Rebase HEAD to...";
    }

    public static String toHeadTitle() {
        return "Rebase to HEAD...";
    }

    public static String ontoTitle() {
        return "Rebase Onto...";
    }

    public static String interactiveTitle() {
        return "Interactive Rebase...";
    }

    public static String interactiveFromTitle() {
        return "Interactive Rebase From...";
    }

    public static String autosquashTitle() {
        return "Autosquash...";
    }
}
