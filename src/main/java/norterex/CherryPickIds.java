package norterex;

/**
 * The id of the drop menu's cherryPick items.
 */
final class CherryPickIds {
    private CherryPickIds() {
    }

    static String id() {
        return "log.drop.cherryPick";
    }
}
