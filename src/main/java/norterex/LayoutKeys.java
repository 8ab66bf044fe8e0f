package norterex;

/**
 * Keys of the window layout actions. Inspect Layout is a developer aid and is only bound when
 * the system property norterex.inspectLayout is true.
 */
public final class LayoutKeys {
    public static final ActionKey SAVE_LAYOUT = new ActionKey("saveLayout");
    public static final ActionKey RESET_LAYOUT = new ActionKey("resetLayout");
    public static final ActionKey INSPECT_LAYOUT = new ActionKey("inspectLayout");

    public static final boolean inspectLayoutEnabled = Boolean.getBoolean("norterex.inspectLayout");

    private LayoutKeys() {
    }
}
