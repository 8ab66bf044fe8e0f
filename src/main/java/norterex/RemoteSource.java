package norterex;

/**
 * A source of entries in the branch tree, such as the pull requests of a hosting provider.
 */
public interface RemoteSource {
}
