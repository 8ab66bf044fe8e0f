package norterex;

/**
 * Runs git work for a view.
 */
public interface GitService {
}
