package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window's tool bar; its buttons are filled in by the window's actions.
 */
public final class ToolBar {
    @NotNull
    private final org.eclipse.swt.widgets.ToolBar control;

    private ToolBar(@NotNull org.eclipse.swt.widgets.ToolBar control) {
        this.control = control;
    }

    @NotNull
    public static ToolBar create(@NotNull Shell shell) {
        return new ToolBar(new org.eclipse.swt.widgets.ToolBar(shell, SWT.FLAT | SWT.RIGHT));
    }

    @NotNull
    public org.eclipse.swt.widgets.ToolBar getControl() {
        return control;
    }

    /**
     * The menu shown when the tool bar is right-clicked, for example to choose its buttons.
     */
    public void setMenu(@Nullable Menu menu) {
        control.setMenu(menu);
    }

    /**
     * Replaces the tool bar's items with those the content puts on it.
     */
    public void setContent(@NotNull Consumer<org.eclipse.swt.widgets.ToolBar> content) {
        if (control.isDisposed()) {
            return;
        }
        for (org.eclipse.swt.widgets.ToolItem item : control.getItems()) {
            item.dispose();
        }
        content.accept(control);
    }
}
