package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the merge dialogs.
 */
final class DialogTitles {
    private DialogTitles() {
    }

    static String title() {
        return "Merge";
    }

    /** The question of the how-to-merge dialog, naming what is merged. */
    static String heading(@NotNull String what) {
        return "How do you want to merge " + what + "?";
    }

    static String fastForwardLabel() {
        return "Fast-Forward";
    }

    static String mergeCommitLabel() {
        return "Create Merge-Commit";
    }

    static String squashLabel() {
        return "Merge to Working Tree";
    }
}
