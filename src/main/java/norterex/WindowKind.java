package norterex;

/**
 * What a repository window is doing: NONE while it is idle and can take a repository.
 */
public enum WindowKind {
    NONE
}
