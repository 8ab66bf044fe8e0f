package norterex;

/**
 * The tools of a repository state's action set.
 */
public interface ToolSet {
}
