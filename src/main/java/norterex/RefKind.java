package norterex;

/**
 * The kind of a ref a {@link DecorationRef} labels a row with; local branches have none.
 */
public enum RefKind {
    tag, remote
}
