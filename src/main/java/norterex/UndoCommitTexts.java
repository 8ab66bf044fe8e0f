/*
 * Returns fixed English texts for the plain and the advanced undo-commit action, each a menu
 * title, a shorter toolbar title and a tooltip; the advanced titles end in an ellipsis.
 */
package norterex;

/**
 * Menu texts of the UndoCommit actions.
 */
public final class UndoCommitTexts {
    /**
     * Private, so only the static methods are used.
     */
    private UndoCommitTexts() {
    }

    public static String title() {
        return "Undo Last Commit";
    }

    public static String toolbarTitle() {
        return "Undo Commit";
    }

    public static String tooltip() {
        return "Undo the last commit, keeping its changes in the Index.";
    }

    public static String advancedTitle() {
        return "Undo Last Commit (Advanced)...";
    }

    public static String advancedToolbarTitle() {
        return "Undo Commit...";
    }

    public static String advancedTooltip() {
        return "Undo the last commit, choosing what to keep.";
    }
}
