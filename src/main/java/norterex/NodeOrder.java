package norterex;

/**
 * Positions of the root nodes of the branch tree; provider roots come after {@link #BASE}.
 */
final class NodeOrder {
    static final int BASE = 100;

    private NodeOrder() {
    }
}
