package norterex;

/**
 * The cancel token of a scan; {@link #NONE} is never cancelled.
 */
@FunctionalInterface
public interface ProgressMonitor3 extends CommitFilter {
    ProgressMonitor3 NONE = () -> false;
}
