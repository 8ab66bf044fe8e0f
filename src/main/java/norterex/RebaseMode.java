/*
 * Kinds of in-progress rebase that RebaseState distinguishes.
 */
package norterex;

public enum RebaseMode {
    split,
    modify,
    interactive,
    apply,
    merge,
}
