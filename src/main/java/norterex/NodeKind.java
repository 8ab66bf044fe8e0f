package norterex;

/**
 * Kind of an index-walk node with an id: a file (blob or symlink) or a submodule (gitlink).
 * Directories have no kind.
 */
enum NodeKind {
    file, submodule
}
