package norterex;

/**
 * Reads the SVN history of a git-svn repository.
 */
public interface LogReader {
}
