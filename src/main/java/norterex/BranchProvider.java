package norterex;

/**
 * Provides the branches of a repository context (its branch model).
 */
public interface BranchProvider {
}
