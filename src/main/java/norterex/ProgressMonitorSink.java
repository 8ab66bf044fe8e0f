package norterex;

/**
 * Progress of one load that is closed when the load ends. An implementation overrides either
 * {@link #setProgress} or {@link #updateProgress}.
 */
public interface ProgressMonitorSink extends ProgressDialog, AutoCloseable {
    @Override
    void close();

    @Override
    default void update(long value, long maxValue) {
        setProgress(value, maxValue);
    }

    @Override
    default void setProgress(long value, long maxValue) {
        updateProgress(value, maxValue);
    }

    @Override
    default void updateProgress(long value, long maxValue) {
    }
}
