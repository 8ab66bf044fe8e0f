package norterex;

/**
 * Whether an '&amp;' in an action's label marks the mnemonic (on) or is shown as it is (off), as
 * for labels taken from user text.
 */
public enum LabelStyle {
    on, off
}
