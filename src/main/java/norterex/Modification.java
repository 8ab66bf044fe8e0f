package norterex;

/**
 * How an index-walk node differs between HEAD and the index.
 */
enum Modification {
    unchanged, modified, added, intentToAdd, removed
}
