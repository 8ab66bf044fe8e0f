package norterex;

/**
 * What the blame window's diff view compares.
 */
public enum DiffType {
    DEFAULT
}
