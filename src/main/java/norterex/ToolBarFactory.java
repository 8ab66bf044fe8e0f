package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the content of a window's bottom tool bar: an item per registered action, enabled only
 * while the window shows a repository root.
 */
public final class ToolBarFactory {
    private ToolBarFactory() {
    }

    @NotNull
    public static Consumer<org.eclipse.swt.widgets.ToolBar> create(@NotNull LogActions.Registry registry, @NotNull RootSelection rootSelection) {
        return control -> {
            boolean hasRoot = rootSelection.getRoot() != null;
            for (String id : registry.getIds()) {
                ToolItem item = new ToolItem(control, SWT.PUSH);
                LoggingInit action = registry.get(id);
                item.setText(action.getLabel() == null ? id : action.getLabel());
                item.setEnabled(hasRoot);
                item.addListener(SWT.Selection, event -> action.trigger());
            }
        };
    }
}
