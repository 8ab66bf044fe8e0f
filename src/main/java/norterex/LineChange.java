package norterex;

/**
 * How a line of the origin view differs from the preceding version: added, removed or modified.
 */
public enum LineChange {
    added, removed, modified
}
