package norterex;

/**
 * How far {@link BlameGenerator} got with a node: diffed (processed), or diffed with all parents
 * done and its blame final (completed).
 */
enum NodeState {
    processed,
    completed
}
