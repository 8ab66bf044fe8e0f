package norterex;

/**
 * The settings a list model is created with.
 */
public interface ModelSettings {
}
