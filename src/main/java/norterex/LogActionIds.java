package norterex;

/**
 * Ids of the log window's actions and menus in its action registry.
 */
public final class LogActionIds {
    public static final String OPEN = "log.open";
    public static final String SELECT = "log.select";
    public static final String RESET_COLUMNS = "log.resetColumns";
    public static final String TOOLBAR_MENU = "log.toolbarMenu";
    public static final String BRANCHES_CHECKOUT = "log.branches.checkout";
    public static final String BRANCHES_SELECT = "log.branches.select";

    private LogActionIds() {
    }
}
