package norterex;

/**
 * The key of an item of a list model, for which the model builds the item's model.
 */
public interface ItemKey {
}
