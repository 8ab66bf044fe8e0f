package norterex;

/**
 * What the status scan found for a directory: present (tracked content), untracked, ignored,
 * skipped (skip-worktree, outside sparse checkout) or indexed (tracked, not yet looked at).
 * A repository tree node's pending action: none, or remove (the node is dropped on the next
 * update).
 */
public enum PathAction {
    PRESENT, UNTRACKED, IGNORED, SKIPPED, INDEXED, NONE, REMOVE,
    /** What a selected path allows: staging its changes, or unstaging them. */
    STAGE, UNSTAGE;

    /** The set of the given actions. */
    public static java.util.Set<PathAction> of(PathAction[] actions) {
        final java.util.Set<PathAction> set = java.util.EnumSet.noneOf(PathAction.class);
        java.util.Collections.addAll(set, actions);
        return set;
    }

    public String getName() {
        return name().toLowerCase();
    }
}
