package norterex;

/**
 * How a rule file is read: EXCLUDE reads gitignore syntax (used for info/exclude, the global
 * excludes file and info/sparse-checkout).
 */
public enum ExcludeType {
    EXCLUDE
}
