package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the file table of a Files view that lists the files of commits only.
 */
final class FileTableFactory
{
    private FileTableFactory()
    {
    }

    /**
     * @param hint     what to select, shown while no file is listed
     * @param refs     the log window's provider events; the rows of the table are files, which show no refs
     * @param settings the preferences of the table (column widths)
     * @param panel    the Files view the table belongs to
     */
    @NotNull
    static FileTableBackend create(@NotNull String hint, @NotNull EventBus refs, @NotNull PreferenceStore settings, @NotNull LogFilesPanel panel, @NotNull Composite parent)
    {
        return new CommitFileTable(hint, settings, parent);
    }
}
