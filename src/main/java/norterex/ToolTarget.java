package norterex;

/**
 * What a tool can be run on: a selected directory, a selected file, or both.
 */
public enum ToolTarget {
    DIR, FILE, BOTH
}
