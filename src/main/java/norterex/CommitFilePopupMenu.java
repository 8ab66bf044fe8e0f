/*
 * Builds the context menu for the log's file table. fillMenu works out the mode from the owner
 * panel's anchor and whether the files source holds a complete commit, and stores both in fields.
 * In file mode the base class fills the menu and creates the tool actions. Otherwise this class
 * lists the working-tree entries and filters tools itself in createAction. createAction reads the
 * fields that fillMenu writes, so fillMenu must run first for the current popup.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Popup menu for commit file table.
 */
class CommitFilePopupMenu extends CommitMenuBase
{
    private boolean fileMode;
    private boolean hasSelection;
    final FilesSource filesSource;
    final ToolActionFactory actionFactory;
    final LogFilesPanel owner;

    CommitFilePopupMenu(final LogFilesPanel owner, ActionRegistrar host, ToolRegistry tools, ToolActionFactory actions, FilesSource filesSource, ToolActionFactory actionFactory)
    {
        super(host, tools, actions);
        this.owner = owner;

        this.filesSource = filesSource;
        this.actionFactory = actionFactory;
    }

    @Override
    protected void fillMenu(@NotNull MenuBuilder menu, @Nullable Point location)
    {
        // A commit's files are in file mode: the base class then supplies both the entries and the
        // tool actions. The working tree's files (listed under the EMPTY anchor) get the entries
        // below.
        this.fileMode = this.owner.anchor != Anchor.EMPTY;

        final Commit commit = this.filesSource.getCommit();
        // A missing commit and an incomplete one both count as no selection.
        this.hasSelection = (commit != null) && commit.isComplete();

        if (this.fileMode)
        {
            super.fillMenu(menu, location);
            return;
        }

        menu.add(ConfigKeys.STAGE);
        menu.add(ConfigKeys.UNSTAGE);
        menu.add(ConfigKeys.OPEN_WITH);
        addToolItems(menu);
        menu.addSeparator();
        menu.add(ConfigKeys.DISCARD);
        menu.add(ConfigKeys.SHOW_IN_FILE_MANAGER);
        menu.add(ConfigKeys.IGNORE);
        menu.add(ConfigKeys.REMOVE);
        menu.addSeparator();
        menu.add(ConfigKeys.COPY_FILE_PATH);
        menu.add(ConfigKeys.COPY_RELATIVE_PATH);
        menu.add(ConfigKeys.COPY_FILE_NAME);
    }

    @Override
    public void configureMenu(@NotNull Menu menu, @Nullable Point location)
    {
        super.configureMenu(menu, location);

        // Tags the SWT menu under this key so that code reading the widget's data can tell it is a
        // file popup.
        menu.setData("norterex.filePopup", "true");
    }

    @Override
    @Nullable
    protected LoggingInit createAction(@NotNull Tool tool)
    {
        if (this.fileMode)
            return super.createAction(tool);

        if (!tool.isApplicable())
            return null;

        // Without a complete commit, only tools for which supports(false) holds stay in the menu.
        if (!this.hasSelection && !tool.supports(false))
            return null;

        final LoggingInit result = this.actionFactory.createToolAction(tool);
        if (result == null)
            return null;

        // The two leading spaces indent tool labels relative to the other entries, which get no
        // prefix.
        result.setLabel("  " + result.getLabel());

        return result;
    }
}
