package norterex;

/**
 * Lets long work stop early: checkCancelled throws CommandAbortedException once cancelled.
 */
public interface ProgressListener {
    void checkCancelled();
}
