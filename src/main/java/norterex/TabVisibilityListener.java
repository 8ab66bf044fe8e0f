package norterex;

/**
 * Told when a tab pane's window becomes the active window and when it stops being it.
 */
public interface TabVisibilityListener {

    void onActivate();

    void onDeactivate();
}
