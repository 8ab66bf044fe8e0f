package norterex;

/**
 * The actions the repositories pane of a log window offers for its entries, in menu order.
 */
public enum RepositoryActionKind {
    REFRESH,
    FETCH,
    OPEN_SUBMODULE,
    REVEAL_EXTERNAL,
    CLOSE
}
