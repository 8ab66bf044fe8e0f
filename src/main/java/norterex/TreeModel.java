package norterex;

/**
 * The model of a repository window's trees, handed to its actions and loaders.
 */
public interface TreeModel {
}
