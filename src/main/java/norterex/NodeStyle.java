package norterex;

/**
 * How a position of a node graph is drawn: normally, as a part of its parent, or as a mark above
 * or below its node.
 */
enum NodeStyle {
    NORMAL, PARTIAL, ABOVE, BELOW
}
