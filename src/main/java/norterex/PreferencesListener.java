package norterex;

/**
 * Keeps what depends on the tool preferences (for example the tool menus) in step with them;
 * update is called when "settings.preferences.tools" changes or a repository is activated.
 */
public interface PreferencesListener {
    void update();
}
