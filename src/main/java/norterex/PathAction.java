package norterex;

/**
 * What the status scan found for a directory: present (tracked content), untracked, ignored,
 * skipped (skip-worktree, outside sparse checkout) or indexed (tracked, not yet looked at).
 */
public enum PathAction {
    PRESENT, UNTRACKED, IGNORED, SKIPPED, INDEXED;

    public String getName() {
        return name().toLowerCase();
    }
}
