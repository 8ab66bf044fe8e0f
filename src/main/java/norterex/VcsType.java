package norterex;

/**
 * The kind of repository a path was located in.
 */
public enum VcsType {
    GIT,
    HG
}
