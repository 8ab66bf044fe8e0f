package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The file table of the log's Files view that also lists the working tree and the index. Its
 * select action chooses the scope (working tree, index or both) of the working tree files.
 */
class MultiCommitFileTable extends CommitFileTable implements ActionSourceTable
{
    @NotNull
    private final LogFilesPanel panel;

    /**
     * @param refs the log window's provider events; the rows of this table are files, which show no refs
     */
    MultiCommitFileTable(@NotNull String hint, @NotNull EventBus refs, @NotNull ViewContext2 viewContext, @NotNull LogFilesPanel panel, @NotNull Composite parent)
    {
        super(hint, PrefixedPreferences.of(viewContext.getPrefs(), "git.log.files."), parent);
        this.panel = panel;
    }

    /**
     * The action that switches the scope of working tree files: both, working tree, index. It is
     * enabled only while the working tree is shown and follows the panel's anchor changes.
     */
    @Override
    @NotNull
    public LoggingInit createAction(@NotNull ChangeNotifier changes)
    {
        final LoggingInit action = new LoggingInit(label(scope))
        {
            @Override
            protected void execute()
            {
                scope = scope == ScopeMode.mixed ? ScopeMode.wt : scope == ScopeMode.wt ? ScopeMode.index : ScopeMode.mixed;
                setLabel(label(scope));
                listeners.notify(MultiCommitFileTable.this);
            }
        };
        action.setEnabled(panel.getAnchor() == Anchor.EMPTY);
        changes.add(source -> action.setEnabled(panel.getAnchor() == Anchor.EMPTY));
        return action;
    }

    @NotNull
    private static String label(@NotNull ScopeMode scope)
    {
        return scope == ScopeMode.wt ? "Working Tree" : scope == ScopeMode.index ? "Index" : "Working Tree & Index";
    }
}
