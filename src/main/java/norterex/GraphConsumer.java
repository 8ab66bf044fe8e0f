package norterex;

/**
 * Receives the nodes a graph builder reports, each after all its reported ancestors' links are set.
 */
public interface GraphConsumer {

	void consume(TopoNode node);
}
