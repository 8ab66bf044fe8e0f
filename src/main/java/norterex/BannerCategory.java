package norterex;

/**
 * Where a banner window content is placed among the panes of a window.
 */
public enum BannerCategory {
    /** The details of the selection. */
    DETAILS,
    /** A tool pane. */
    TOOL
}
