package norterex;

/**
 * State of one side panel of a diff, as {@link DiffSides} pairs them.
 */
public interface PanelState {
}
