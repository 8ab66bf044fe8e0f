/*
 * Supplies fixed English labels for the submodule menu and its entries, such as the URL field
 * label and the titles of add, update, sync and remove.
 */
package norterex;

/**
 * Menu texts of the Submodule actions.
 */
public final class SubmoduleTexts {
    private SubmoduleTexts() {
    }

    public static String urlLabel() {
        return "URL:";
    }

    public static String menuTitle() {
        return "Submodule";
    }

    public static String addTitle() {
        return "Add Submodule...";
    }

    public static String updateTitle() {
        return "Update...";
    }

    public static String syncTitle() {
        return "Synchronize...";
    }

    public static String removeTitle() {
        return "Remove...";
    }
}
