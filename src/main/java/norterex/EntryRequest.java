package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the Files view's default action (stage the chosen files) works on. It is skipped while
 * the view lists the files of a commit, since only working tree files can be staged.
 */
final class EntryRequest implements SkipCondition
{
    @NotNull
    private final FilesSource filesSource;
    private final FilterState filterState;
    private final StateSource stateSource;
    private final NodeSource nodeSource;
    @NotNull
    private final TreeSorter sorter;

    EntryRequest(@NotNull FilesSource filesSource, FilterState filterState, StateSource stateSource, NodeSource nodeSource, @NotNull TreeSorter sorter)
    {
        this.filesSource = filesSource;
        this.filterState = filterState;
        this.stateSource = stateSource;
        this.nodeSource = nodeSource;
        this.sorter = sorter;
    }

    @Override
    public boolean isSatisfied()
    {
        return filesSource.getCommit() != null;
    }
}
