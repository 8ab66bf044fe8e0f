package norterex;

/**
 * How a Git-Flow feature branch is brought into its base when it is finished.
 */
public enum ReleaseOptions {
    /** A merge (commit) of the feature branch. */
    MERGE,
    /** The feature commits are rebased onto the base, which is then moved to them. */
    REBASE,
    /** The feature changes are squashed into one commit on the base. */
    SQUASH
}
