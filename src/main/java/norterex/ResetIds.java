package norterex;

/**
 * The id of the drop menu's reset items.
 */
final class ResetIds {
    private ResetIds() {
    }

    static String id() {
        return "log.drop.reset";
    }
}
