package norterex;

/**
 * How a tab pane places its tabs.
 */
public enum TabLayout {
    /** Tabs above their content. */
    DEFAULT
}
