package norterex;

/**
 * Where a dialog button stands in the button bar: affirming buttons first, cancelling ones last.
 */
public enum ButtonRole {
    AFFIRMATION, OTHER, CANCEL
}
