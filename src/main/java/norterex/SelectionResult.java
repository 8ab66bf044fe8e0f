package norterex;

/**
 * What a selection handler's lookup of the selected commits came to.
 */
public interface SelectionResult {
}
