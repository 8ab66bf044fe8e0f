/*
 * Connects a column filter updater to the log's file table. It forwards the filter limit query and
 * the filter text to the table held by the owner's parent panel.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * Updater that applies file filters to the file table.
 */
class FileFilterBar extends ColumnUpdater
{
    final LogFilesPanel2 owner;

    FileFilterBar(LogFilesPanel2 owner, FilterBar filterBar, EnabledCheck enabled, Composite parent)
    {
        super(filterBar, enabled, parent);
        this.owner = owner;
    }

    @Override
    protected int getFilterLimit()
    {
        return this.owner.parent.fileTable.getFilterLimit();
    }

    @Override
    protected void setFilterText(@Nullable String text)
    {
        this.owner.parent.fileTable.setFilterText(text);
    }
}
