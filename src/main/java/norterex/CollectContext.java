package norterex;

/**
 * What a graph builder may consult when its collected commits are asked for.
 */
public interface CollectContext {
}
