package norterex;

/**
 * A side of a two-sided diff: the old (left) or new (right) version, or both.
 */
public enum DiffSide {
    LEFT, RIGHT, BOTH
}
