package norterex;

/**
 * What a row of a {@link CommitGraph} is to the blame: the version blame started at, a version of
 * its first-parent history, or any other version the blame reached (e.g. through a merge).
 */
public enum Role {
    selected, history, auxiliary
}
