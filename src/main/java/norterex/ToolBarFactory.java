package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the content of a window's bottom tool bar: an item per registered action, enabled only
 * while the window shows a repository root and the action applies, again at each change.
 */
public final class ToolBarFactory {
    private ToolBarFactory() {
    }

    /**
     * changes takes the runnable to run at each change of the window's selection.
     */
    @NotNull
    public static Consumer<org.eclipse.swt.widgets.ToolBar> create(@NotNull LogActions.Registry registry, @NotNull RootSelection rootSelection,
                                                                  @NotNull Consumer<Runnable> changes) {
        return control -> {
            for (String id : registry.getIds()) {
                ToolItem item = new ToolItem(control, SWT.PUSH);
                LoggingInit action = registry.get(id);
                item.setText(action.getLabel() == null ? id : action.getLabel());
                Runnable update = () -> {
                    if (!item.isDisposed()) {
                        item.setEnabled(rootSelection.getRoot() != null && action.isEnabled());
                    }
                };
                update.run();
                changes.accept(update);
                action.addPropertyListener(property -> ApplicationThread.asyncExec(update));
                item.addListener(SWT.Selection, event -> action.trigger());
            }
        };
    }
}
