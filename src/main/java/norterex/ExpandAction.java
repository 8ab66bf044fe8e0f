package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the files of all directories below the selected one, or only its direct files. It
 * applies to the directory tree only, so it is enabled only while that is shown.
 */
final class ExpandAction extends LoggingInit
{
    private final LogFilesPanel panel;

    ExpandAction(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier changes)
    {
        super("Recursive");
        this.panel = panel;
        setDescription("Lists the files of all subdirectories of the selected directory.");
        setCheckable(true);
        update();
        changes.add(source -> update());
    }

    @Override
    protected void perform()
    {
        panel.setViewRecursive(!panel.isViewRecursive());
    }

    private void update()
    {
        setChecked(panel.isViewRecursive());
        setEnabled(panel.isShowDirectories());
    }
}
