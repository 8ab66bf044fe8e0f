package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows or hides the directory tree beside the log's file table; the check mark follows the
 * panel when the setting changes elsewhere.
 */
final class ToggleAction extends LoggingInit
{
    private final LogFilesPanel panel;

    ToggleAction(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier changes)
    {
        super("Show Directories");
        this.panel = panel;
        setDescription("Shows the directory tree; selecting a directory lists the files below it.");
        setCheckable(true);
        setChecked(panel.isShowDirectories());
        changes.add(source -> setChecked(panel.isShowDirectories()));
    }

    @Override
    protected void perform()
    {
        panel.setShowDirectories(!panel.isShowDirectories());
    }
}
