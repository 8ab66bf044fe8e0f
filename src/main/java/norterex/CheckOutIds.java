package norterex;

/**
 * The id of the drop menu's checkout items.
 */
final class CheckOutIds {
    private CheckOutIds() {
    }

    static String id() {
        return "log.drop.checkout";
    }
}
