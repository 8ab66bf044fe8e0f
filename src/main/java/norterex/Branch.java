package norterex;

/**
 * The named branch a commit was made on, for repositories that record it in the commit.
 */
public interface Branch {
}
