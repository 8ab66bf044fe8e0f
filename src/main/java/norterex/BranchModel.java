package norterex;

/**
 * The Git-Flow branch model of the program: whether its support is switched on. A repository
 * context hands it out as its branch provider, branch view and branch state.
 */
public interface BranchModel extends BranchProvider, BranchView, BranchState {

    boolean isActive();
}
