package norterex;

/**
 * The code-review state of a repository: when it was last reviewed, in milliseconds.
 */
public interface ReviewInfo {
    long getTimestamp();
}
