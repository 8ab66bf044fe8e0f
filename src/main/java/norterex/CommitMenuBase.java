package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file popup menu whose tool entries come from a tool action factory. By default it offers the
 * entries for a file of a commit: open, show changes, open with the tools, file log, blame, save
 * as, reveal and copy.
 */
abstract class CommitMenuBase extends MenuBase {
    private final ToolActionFactory actions;

    protected CommitMenuBase(@NotNull ActionRegistrar host, @NotNull ToolRegistry tools, @NotNull ToolActionFactory actions) {
        super(host, tools);
        this.actions = actions;
    }

    @Override
    protected void fillMenu(@NotNull MenuBuilder menu, @Nullable Point location) {
        menu.add(ConfigKeys.OPEN_FILE);
        menu.add(ConfigKeys.SHOW_FILE_CHANGES);
        if (menu.add(ConfigKeys.OPEN_WITH)) {
            addToolItems(menu);
        }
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

    /** Hidden tools and tools the factory cannot run get no entry. */
    @Override
    @Nullable
    protected LoggingInit createAction(@NotNull Tool tool) {
        if (!tool.isVisible()) {
            return null;
        }
        final LoggingInit result = actions.createToolAction(tool);
        if (result != null) {
            result.setLabel("  " + result.getLabel());
        }
        return result;
    }
}
