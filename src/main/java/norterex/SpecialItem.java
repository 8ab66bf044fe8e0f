package norterex;

/**
 * An item key that stands for a special entry of a list rather than an ordinary one; its model is
 * built with the special flag set.
 */
public interface SpecialItem extends ItemKey {
}
