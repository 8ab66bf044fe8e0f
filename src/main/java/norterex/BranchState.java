package norterex;

/**
 * The branch state of a repository context.
 */
public interface BranchState {
}
