package norterex;

/**
 * Which kinds of files the log's Files view lists besides the changed ones. Each flag is stored
 * in the preferences of the view that offers it.
 */
public interface Disposable
{
    /** Files that did not change. */
    boolean getViewUnchanged();

    /** Files marked assume-unchanged in the index. */
    boolean getViewUnchangedAssumed();

    /** Files git does not track. */
    boolean getViewUnversioned();

    /** Files git ignores. */
    boolean getViewIgnored();

    /** The old paths of renamed files. */
    boolean getViewRenameSources();

    /** Files marked skip-worktree in the index. */
    boolean getViewSkipped();
}
