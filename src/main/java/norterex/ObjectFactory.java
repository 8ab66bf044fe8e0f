package norterex;

/**
 * Makes an object on demand, from the given arguments if any.
 */
public interface ObjectFactory {
    Object createObject(Object... args);
}
