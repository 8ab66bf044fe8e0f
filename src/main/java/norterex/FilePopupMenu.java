/*
 * Builds the log's file context menu from a fixed list of file entries, places the tool actions
 * after Open With, and tags the resulting SWT menu as a file popup.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File popup menu of the log.
 */
class FilePopupMenu extends MenuBase
{
    final ToolActionFactory actions;
    final LogFilesPanel owner;

    FilePopupMenu(final LogFilesPanel owner, ActionRegistrar host, ToolRegistry tools, ToolActionFactory actions)
    {
        super(host, tools);

        this.owner = owner;
        this.actions = actions;
    }

    @Override
    protected void fillMenu(@NotNull MenuBuilder menu, @Nullable Point location)
    {
        menu.add(ConfigKeys.OPEN_FILE);
        menu.add(ConfigKeys.SHOW_FILE_CHANGES);
        // Tool entries are added only when add reports true for Open With, so they never appear
        // without it.
        if (menu.add(ConfigKeys.OPEN_WITH))
            addToolItems(menu);
        menu.addSeparator();
        menu.add(ConfigKeys.FILE_LOG);
        menu.add(ConfigKeys.FILE_BLAME);
        menu.add(ConfigKeys.SAVE_FILE_AS);
        menu.add(ConfigKeys.SHOW_IN_FILE_MANAGER);
        menu.addSeparator();
        menu.add(ConfigKeys.COPY_FILE_NAME);
        menu.add(ConfigKeys.COPY_FILE_PATH);
        menu.add(ConfigKeys.COPY_RELATIVE_PATH);
    }

    @Override
    public void configureMenu(@NotNull Menu menu, @Nullable Point location)
    {
        super.configureMenu(menu, location);

        menu.setData("norterex.filePopup", "true");
    }

    @Override
    @Nullable
    protected LoggingInit createAction(@NotNull Tool tool)
    {
        // Hidden tools are skipped, and a null result from the factory also leaves the tool out.
        if (!tool.isVisible())
            return null;

        final LoggingInit result = this.actions.createToolAction(tool);
        if (result == null)
            return null;

        // Two leading spaces indent each tool label relative to the fixed entries.
        result.setLabel("  " + result.getLabel());

        return result;
    }
}
