package norterex;

/**
 * Provides file node using a FileEntry object.
 */
final class EntryNodeProvider extends AbstractNodeProvider<FileEntry>
{
    EntryNodeProvider(DiffSettings context, boolean removeWildcards)
    {
        super(context, removeWildcards);
    }

    /**
     * The node for an entry is its repository path.
     */
    @Override
    protected RepoPath getNode(FileEntry wrapper)
    {
        return wrapper.getRepoPath();
    }
}
