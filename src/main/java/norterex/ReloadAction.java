package norterex;

/**
 * The log window's reload action; update refreshes its state when the settings it shows change.
 */
public interface ReloadAction {
    void update();
}
