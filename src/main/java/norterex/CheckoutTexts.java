/*
 * Supplies the fixed menu title, shorter toolbar title and tooltip of the checkout action as
 * constant strings.
 */
package norterex;

/**
 * Menu texts of the Checkout actions.
 */
public final class CheckoutTexts {
    private CheckoutTexts() {
    }

    public static String title() {
        return "Checkout...";
    }

    public static String toolbarTitle() {
        return "Checkout";
    }

    public static String tooltip() {
        return "Switch to another branch or commit.";
    }
}
