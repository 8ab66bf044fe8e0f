package norterex;

/**
 * A handle that reports the progress of a view model's work.
 */
public interface ProgressHandle {
}
