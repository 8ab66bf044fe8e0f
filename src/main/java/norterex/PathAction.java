package norterex;

/**
 * What the status scan found for a directory: present (tracked content), untracked, ignored,
 * skipped (skip-worktree, outside sparse checkout) or indexed (tracked, not yet looked at).
 * A repository tree node's pending action: none, or remove (the node is dropped on the next
 * update).
 */
public enum PathAction {
    PRESENT, UNTRACKED, IGNORED, SKIPPED, INDEXED, NONE, REMOVE;

    public String getName() {
        return name().toLowerCase();
    }
}
