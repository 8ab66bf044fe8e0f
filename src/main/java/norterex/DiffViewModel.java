package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two sides of a change panel's diff preview, the diff they show, which side the user worked
 * in last, who is asked before a block is taken over, and the runner loads go to.
 */
public final class DiffViewModel
{
    private final DiffPanel leftPanel = new DiffPanel(true);
    private final DiffPanel rightPanel = new DiffPanel(false);
    private final List<BlockListener> takeBlockListeners = new ArrayList<>();
    @NotNull
    private DiffPanel activePanel = leftPanel;
    @Nullable
    private DiffModel model;
    @Nullable
    private TaskRunner asyncRunner;
    @Nullable
    private RowFilter filter;

    @NotNull
    Composite createControl(@NotNull Composite parent)
    {
        final SashForm sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
        leftPanel.createControl(sash).addListener(SWT.FocusIn, event -> activePanel = leftPanel);
        rightPanel.createControl(sash).addListener(SWT.FocusIn, event -> activePanel = rightPanel);
        setModel(model);
        return sash;
    }

    @NotNull
    public DiffPanel getLeftPanel()
    {
        return leftPanel;
    }

    @NotNull
    public DiffPanel getRightPanel()
    {
        return rightPanel;
    }

    /**
     * The side that had the focus last; the left one before either had it.
     */
    @NotNull
    public DiffPanel getActivePanel()
    {
        return activePanel;
    }

    public void addTakeBlockListener(@NotNull BlockListener listener)
    {
        takeBlockListeners.add(listener);
    }

    /**
     * Shows the diff on both sides; null clears them.
     */
    public void setModel(@Nullable DiffModel model)
    {
        this.model = model;
        if (model == null)
        {
            leftPanel.clear();
            rightPanel.clear();
        }
        else
        {
            leftPanel.show(model.getLeft().getLines(), model.getEdits());
            rightPanel.show(model.getRight().getLines(), model.getEdits());
        }
    }

    /** The filter whose comment rows the right side shows under their lines. */
    public void setFilter(@NotNull RowFilter filter)
    {
        this.filter = filter;
    }

    /**
     * Shows the filter's comment rows for the item's file on the right side, which shows the
     * item's revision.
     */
    void showRows(@Nullable FileSelectionSummary item)
    {
        if (filter != null && item != null && model != null)
        {
            rightPanel.showRows(filter, item);
        }
    }

    public void setAsyncRunner(@NotNull TaskRunner asyncRunner)
    {
        this.asyncRunner = asyncRunner;
    }

    /**
     * The runner set last; a runner of its own before one was set.
     */
    @NotNull
    TaskRunner getAsyncRunner()
    {
        if (asyncRunner == null)
        {
            asyncRunner = new TaskRunner();
        }
        return asyncRunner;
    }
}
