package norterex;

/**
 * Writes the interim graph of a running log load into the log's state, so that the log hands it
 * out as its current graph.
 */
@FunctionalInterface
public interface CacheWriter {
    void updateGraph();
}
