/*
 * Supplies fixed English labels for the integration menu items; every method returns a constant
 * string, and the class cannot be instantiated.
 */
package norterex;

/**
 * Menu texts of the Integration actions.
 */
public final class IntegrationTexts {
    private IntegrationTexts() {
    }

    public static String addTitle() {
        return "Add...";
    }

    public static String editTitle() {
        return "Edit...";
    }

    public static String refreshTitle() {
        return "Refresh";
    }

    public static String configureTitle() {
        return "Configure...";
    }

    public static String reactivateTitle() {
        return "Reactivate";
    }

    public static String removeTitle() {
        return "Remove...";
    }
}
