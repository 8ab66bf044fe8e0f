package norterex;

/**
 * Where to find a file entry that a CommitActions implementation resolves.
 */
public interface EntryLocator {
}
