package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view's toolbar: shows the actions and separators a {@link ContentBuilder} lays out, and fills
 * its context menu through the builder's menu request listener.
 */
final class ContentPanel
{
    @NotNull
    private final ToolBar toolBar;
    /** The tool item currently showing each action. */
    private final Map<LoggingInit, ToolItem> items = new HashMap<>();
    /** Actions this panel listens to; each gets one listener however often the content is rebuilt. */
    private final Set<LoggingInit> listened = new HashSet<>();
    @Nullable
    private LoggingInit defaultAction;
    @Nullable
    private MenuRequestListener menuRequestListener;

    private ContentPanel(@NotNull ToolBar toolBar)
    {
        this.toolBar = toolBar;
        toolBar.addListener(SWT.MenuDetect, event ->
        {
            if (menuRequestListener == null)
            {
                return;
            }
            final Menu menu = new Menu(toolBar);
            menu.addListener(SWT.Hide, hideEvent -> menu.getDisplay().asyncExec(menu::dispose));
            menuRequestListener.menuRequested(menu);
            menu.setLocation(event.x, event.y);
            menu.setVisible(true);
        });
    }

    @NotNull
    static ContentPanel create(@NotNull Composite parent)
    {
        return new ContentPanel(new ToolBar(parent, SWT.FLAT | SWT.RIGHT));
    }

    @NotNull
    Control getComponent()
    {
        return toolBar;
    }

    /**
     * Replaces the toolbar's items with what the builder lays out. With showText, each item shows
     * the action's name beside its image; otherwise only actions without an image show their name.
     */
    void setContent(boolean showText, @NotNull ContentBuilder builder)
    {
        for (ToolItem item : toolBar.getItems())
        {
            item.dispose();
        }
        items.clear();
        defaultAction = null;
        menuRequestListener = null;

        builder.build(new ContentBuilder.Items()
        {
            @Override
            public void add(@NotNull LoggingInit action)
            {
                final ToolItem item = new ToolItem(toolBar, action.isCheckable() ? SWT.CHECK : SWT.PUSH);
                if (action.getImage() != null)
                {
                    item.setImage(action.getImage());
                }
                if (showText || action.getImage() == null)
                {
                    item.setText(action.getName() != null ? action.getName() : "");
                }
                item.setToolTipText(action.getToolTipText());
                item.addListener(SWT.Selection, event -> action.trigger());
                items.put(action, item);
                update(action);
                if (listened.add(action))
                {
                    action.addPropertyListener(property -> update(action));
                }
            }

            @Override
            public void add(boolean wide)
            {
                final ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR);
                if (wide)
                {
                    separator.setWidth(16);
                }
            }

            @Override
            public void setDefault(@Nullable LoggingInit action)
            {
                defaultAction = action;
            }

            @Override
            public void setMenuRequestListener(@NotNull MenuRequestListener listener)
            {
                menuRequestListener = listener;
            }
        });
        toolBar.requestLayout();
    }

    /**
     * Shows the action's enabled and checked state on its current item, if it still has one.
     */
    private void update(@NotNull LoggingInit action)
    {
        final ToolItem item = items.get(action);
        if (item == null || item.isDisposed())
        {
            return;
        }
        item.setEnabled(action.isEnabled());
        if (action.isCheckable())
        {
            item.setSelection(action.isChecked());
        }
    }
}
