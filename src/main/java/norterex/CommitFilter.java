package norterex;

/**
 * The cancel token of a background task: long-running work polls {@link #isCancelled()} and
 * stops once it returns true. The constants are never cancelled.
 */
@FunctionalInterface
public interface CommitFilter {
    CommitFilter DEFAULT = () -> false;
    CommitFilter NONE = () -> false;
    CommitFilter ALL = () -> false;

    boolean isCancelled();
}
