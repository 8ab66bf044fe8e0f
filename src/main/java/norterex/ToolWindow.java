package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a tool window such as the annotate view: its shell exists from construction; open()
 * builds the controls (and an optional bottom control), lets the subclass populate them, and shows
 * the shell. Closing the shell tells the subclass the shell is hidden, then releases its resources.
 */
public abstract class ToolWindow implements AppView {
    private final Shell shell;
    private final UiContext uiContext;
    private boolean opened;

    protected ToolWindow(@Nullable Shell parent, @NotNull String id) {
        ApplicationThread.assertUiThread();
        shell = parent != null ? new Shell(parent, SWT.SHELL_TRIM) : new Shell(Display.getCurrent(), SWT.SHELL_TRIM);
        shell.setData("norterex.window", id);
        uiContext = new ShellContext(shell);
    }

    @NotNull
    protected abstract Composite createControls(@NotNull Composite parent);

    /** Runs once the controls exist, before the shell opens. */
    protected abstract void populate(Shell shell);

    @Nullable
    protected Control createBottomControl(@NotNull Shell shell) {
        return null;
    }

    /** Runs right after the shell opened. */
    protected void onShellShown(@NotNull Shell shell) {
    }

    /** Runs when the shell is closed, before its resources are released. */
    protected void onShellHidden(@NotNull Shell shell) {
    }

    /** Shows the table content again, when the window comes back to front. */
    protected void refreshTable() {
    }

    /** Runs when the shell is disposed. */
    protected void releaseResources() {
    }

    @Override
    public void open() {
        ApplicationThread.assertUiThread();
        if (opened) {
            show();
            return;
        }
        opened = true;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);
        createControls(shell).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Control bottom = createBottomControl(shell);
        if (bottom != null) {
            bottom.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        }
        populate(shell);
        shell.addListener(SWT.Close, event -> onShellHidden(shell));
        shell.addListener(SWT.Dispose, event -> releaseResources());
        shell.setSize(1000, 700);
        shell.open();
        onShellShown(shell);
    }

    @Override
    public void show() {
        if (!opened) {
            open();
            return;
        }
        refreshTable();
        Dpi.moveToFront(shell);
    }

    public void setTitle(@NotNull String title) {
        shell.setText(title);
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @NotNull
    @Override
    public UiContext getUiContext() {
        return uiContext;
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }
}
