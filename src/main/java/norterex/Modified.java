package norterex;

/**
 * Result of comparing working-tree content with a blob: changed, equal, or unreadable.
 */
enum Modified {
    TRUE, FALSE, INACCESSIBLE
}
