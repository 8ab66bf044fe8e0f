package norterex;

/**
 * Whether the blocks of one side of a diff can be taken over (staged, unstaged) one by one.
 */
public enum BlockMode {
    NONE,
    BLOCKS
}
