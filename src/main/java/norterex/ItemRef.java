package norterex;

/**
 * A reference to an item that a model builds an object for; hosting items such as comment
 * threads are referenced this way too.
 */
public interface ItemRef {
}
