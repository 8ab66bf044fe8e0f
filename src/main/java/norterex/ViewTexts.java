/*
 * Holds fixed English texts for the View menu's actions, one title and two tooltips, each returned
 * by a static method; the class has no instances.
 */
package norterex;

/**
 * Menu texts of the View actions.
 */
public final class ViewTexts {
    private ViewTexts() {
    }

    public static String editExternallyTitle() {
        return "Open with External Editor";
    }

    public static String logSelectionTooltip() {
        return "Show the log of the selected files or directories.";
    }

    public static String logWindowTooltip() {
        return "Show the log window of the repository.";
    }
}
