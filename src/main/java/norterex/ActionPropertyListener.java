package norterex;

/**
 * Told the name of an action property ("Text", "ToolTip", "Keystroke", "Enabled", "Selected")
 * whenever its value changes.
 */
@FunctionalInterface
public interface ActionPropertyListener {
    void propertyChanged(String property);
}
