package norterex;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Frame of a panel that previews the diff of one selected item at a time: a title describing the
 * item above the two sides of its diff, each with a popup menu filled by the panel's menu
 * handler. The subclass chooses the items and makes the loader of each item's diff. Loads run on
 * the view model's runner and are shown on the UI thread; a newer load supersedes older ones.
 */
public abstract class BasePanel
{
    /** Bit of the menu mask: the left side's blocks can be taken over. */
    public static final int LEFT_BLOCKS = 1;
    /** Bit of the menu mask: the right side's blocks can be taken over. */
    public static final int RIGHT_BLOCKS = 2;

    private final String name;
    private final ActionRegistrar actions;
    private final DiffViewModel viewModel = new DiffViewModel();
    private final Preview preview = new Preview();
    @Nullable
    private ChangeScheduler stageActions;
    @Nullable
    private FileSelectionSummary selectedItem;
    @Nullable
    private DiffLoader activeView;
    @Nullable
    private DiffResult result;
    @Nullable
    private Label title;
    private volatile long loadId;

    /**
     * @param name          shown as the title while no item is shown
     * @param actions       the actions the popup menus show by key
     * @param configuration the window's settings; the base panel reads none of them
     */
    protected BasePanel(@NotNull String name, @NotNull ActionRegistrar actions, @NotNull Configuration configuration)
    {
        this.name = name;
        this.actions = actions;
    }

    /**
     * Moves the selection by indexDelta items and returns the newly selected item, or null when
     * there is none in that direction.
     */
    @Nullable
    public abstract FileSelectionSummary selectItemAt(int indexDelta);

    /** The title shown for the item. */
    protected abstract String describe(@NotNull FileSelectionSummary item);

    /** Whether the two items show the same diff, so a change between them needs no reload. */
    protected abstract boolean equalItems(@NotNull FileSelectionSummary left, @NotNull FileSelectionSummary right);

    @NotNull
    protected abstract DiffLoader createDiffLoader(@NotNull Object selection);

    @NotNull
    protected MenuHandler createMenuHandler()
    {
        return new MenuHandler();
    }

    public Composite createControl(@NotNull Composite parent, @Nullable PanelOptions options)
    {
        final Composite composite = new Composite(parent, options != null ? options.getStyle() : SWT.NONE);
        composite.setLayout(new GridLayout(1, false));

        title = new Label(composite, SWT.NONE);
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        viewModel.createControl(composite).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final MenuHandler menuHandler = createMenuHandler();
        addMenu(viewModel.getLeftPanel(), menuHandler, true);
        addMenu(viewModel.getRightPanel(), menuHandler, false);

        updateTitle();
        return composite;
    }

    @NotNull
    public final DiffViewModel getViewModel()
    {
        return viewModel;
    }

    /** Reloads the shown item's diff. */
    @NotNull
    public final Preview getPreview()
    {
        return preview;
    }

    /** Enables or disables the preview. */
    @NotNull
    public final Preview getStateHolder()
    {
        return preview;
    }

    /** The loader of the diff shown (or being loaded); null while no item is shown. */
    @Nullable
    public final DiffLoader getActiveView()
    {
        return activeView;
    }

    @Nullable
    public final FileSelectionSummary getSelectedItem()
    {
        return selectedItem;
    }

    /** Who stages and unstages the blocks the user takes over. */
    public final void setStageActions(@NotNull ChangeScheduler stageActions)
    {
        this.stageActions = stageActions;
    }

    /**
     * Shows the item (null: nothing). KEEP keeps the loaded diff and only renews the title,
     * RELOAD loads the item's diff again.
     */
    public final void updateContent(@Nullable FileSelectionSummary item, @NotNull RefreshState state)
    {
        ApplicationThread.assertEventThread();
        selectedItem = item;
        if (state == RefreshState.RELOAD || activeView == null)
        {
            load();
        }
        updateTitle();
    }

    /** Shows nothing. */
    public void clear()
    {
        updateContent(null, RefreshState.RELOAD);
    }

    private void load()
    {
        final long id = ++loadId;
        final FileSelectionSummary item = selectedItem;
        result = null;
        if (item == null || preview.disabled)
        {
            activeView = null;
            viewModel.setModel(null);
            return;
        }

        final DiffLoader loader = createDiffLoader(item);
        activeView = loader;
        viewModel.getAsyncRunner().submit(filter -> {
            DiffResult loaded;
            String error = null;
            try
            {
                loaded = loader.createLines(false, () -> filter.isCancelled() || id != loadId);
            }
            catch (IOException e)
            {
                loaded = null;
                error = e.getMessage();
            }
            final DiffResult shown = loaded;
            final String message = error;
            ApplicationThread.asyncExec(() -> show(id, shown, message), title);
        });
    }

    private void show(long id, @Nullable DiffResult loaded, @Nullable String error)
    {
        // A newer load was started meanwhile; its result is the one to show.
        if (id != loadId)
        {
            return;
        }
        result = loaded;
        viewModel.setModel(loaded != null ? loaded.getModel() : null);
        viewModel.showRows(selectedItem);
        updateTitle();
        if (error != null && title != null && !title.isDisposed())
        {
            title.setText(title.getText() + " - " + error);
        }
    }

    private void updateTitle()
    {
        if (title == null || title.isDisposed())
        {
            return;
        }
        final FileSelectionSummary item = selectedItem;
        String text = item != null ? describe(item) : name;
        if (result != null && result.getMessage() != null)
        {
            text += " (" + result.getMessage() + ")";
        }
        title.setText(text);
        title.getParent().layout();
    }

    private void addMenu(@NotNull DiffPanel panel, @NotNull MenuHandler menuHandler, boolean primary)
    {
        final StyledText control = panel.getControl();
        if (control == null)
        {
            return;
        }
        final Menu menu = new Menu(control);
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems())
            {
                item.dispose();
            }
            final int mask = getBlockMask();
            final MenuBuilder builder = new MenuBuilder(menu, actions, control);
            if (primary)
            {
                menuHandler.fillMenu(viewModel, mask, panel.getCaretLine(), menu, builder);
            }
            else
            {
                menuHandler.fillSecondaryMenu(viewModel, mask, panel.getCaretLine(), menu, builder);
            }
        });
        control.setMenu(menu);
    }

    private int getBlockMask()
    {
        final DiffResult shown = result;
        if (shown == null || shown.getMessage() != null)
        {
            return 0;
        }
        return (shown.getLeftBlocks() == BlockMode.BLOCKS ? LEFT_BLOCKS : 0) | (shown.getRightBlocks() == BlockMode.BLOCKS ? RIGHT_BLOCKS : 0);
    }

    /**
     * The preview's own state: reloading and disabling it.
     */
    public final class Preview
    {
        private boolean disabled;

        public void reload()
        {
            load();
            updateTitle();
        }

        /** A disabled preview shows nothing until it is enabled again. */
        public void setDisabled(boolean disabled)
        {
            if (this.disabled == disabled)
            {
                return;
            }
            this.disabled = disabled;
            reload();
        }
    }
}
