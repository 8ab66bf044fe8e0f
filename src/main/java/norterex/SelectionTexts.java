package norterex;

/**
 * Menu texts of the Selection actions.
 */
public final class SelectionTexts {
    private SelectionTexts() {
    }

    public static String selectAllTitle() {
        return "Select All";
    }

    public static String selectNoneTitle() {
        return "Select None";
    }
}
