package norterex;

/**
 * Base of the loaders that load the content of a model's items.
 */
public abstract class ItemLoaderBase {
}
