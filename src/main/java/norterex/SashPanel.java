package norterex;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * A two-pane sash whose second pane can be shown alone, hiding the first: the log's files view
 * puts the file tree first and the file table second.
 */
public class SashPanel extends SashForm
{
    public SashPanel(Composite parent, int style)
    {
        super(parent, style);
    }

    /**
     * Shows only the given pane, or both panes for null.
     */
    public void setSecond(@Nullable Control control)
    {
        setMaximizedControl(control);
    }

    /**
     * The pane shown alone, or null while both panes are shown.
     */
    @Nullable
    public Control getHidden()
    {
        return getMaximizedControl();
    }
}
