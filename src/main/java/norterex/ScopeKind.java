package norterex;

/**
 * How much of a target a refresh covers.
 */
public enum ScopeKind {
    FULL
}
