package norterex;

/**
 * The selected entries of a repository window, seen as a branch view.
 */
public interface BranchModelView {
}
