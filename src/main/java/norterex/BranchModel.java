package norterex;

/**
 * The Git-Flow branch model of the program: whether its support is switched on.
 */
public interface BranchModel {

    boolean isActive();
}
