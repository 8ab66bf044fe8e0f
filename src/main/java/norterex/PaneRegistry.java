package norterex;

/**
 * The registry shared by the panes of one log window; every pane is created with it.
 */
public final class PaneRegistry {
}
