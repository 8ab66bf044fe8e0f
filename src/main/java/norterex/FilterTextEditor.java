package norterex;

/**
 * Filter text editing for the file table; applies an {@link EntryNodeProvider} based matcher.
 */
class FilterTextEditor extends FilterBar
{
    final LogFilesPanel2 owner;

    FilterTextEditor(final LogFilesPanel2 owner, FilterField helper, FilterOptions options)
    {
        super(helper, options);
        this.owner = owner;

        // Copies the table's filter text back into the bar whenever the table notifies. Requires
        // fileTable to be set before construction.
        this.owner.parent.fileTable.addListener(() -> syncFilterText());
    }

    @Override
    public void applyFilter(boolean background)
    {
        final String newText = getText();
        final boolean newMatchCase = isMatchCase();
        // the table keeps the filter text the bar shows again below (syncFilterText)
        this.owner.parent.fileTable.setFilterText(newText);

        // Null text removes the matcher. Otherwise a new matcher is built with the current
        // match-case setting.
        if (newText == null)
        {
            this.owner.parent.fileMatcher = null;
        }
        else
        {
            this.owner.parent.fileMatcher = new EntryNodeProvider(this.owner.parent.actionContext,
                    newMatchCase).createMatcher(newText);
        }

        // Runs after the matcher assignment so the file list is set again with the new matcher.
        this.owner.parent.updateFiles(null, null);

        syncFilterText();
    }

    @Override
    public boolean isDisposed()
    {
        // The editor counts as disposed exactly when the file table is.
        return this.owner.parent.fileTable.isDisposed();
    }

    private void syncFilterText()
    {
        setFilterText(this.owner.parent.fileTable.getFilterText());
    }
}
