package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a top-level Git view window such as the log window. The shell exists from construction,
 * so a subclass can hand it to its controllers; open() builds the toolbar and the content, lets
 * the subclass initialize and register its actions, then opens the shell at the bounds stored
 * under the view's id in the settings. Closing the shell goes through close(boolean), which a
 * subclass may override to confirm first; the bounds are saved and dispose() runs when the shell
 * goes away.
 */
public abstract class ViewBase implements AppFrame, View {
    private final ConfigNode settings;
    private final String id;
    private final WindowMode mode;
    private final Shell shell;
    private final UiContext uiContext;
    private final Set<Repository2> repositories = new LinkedHashSet<>();

    protected ViewBase(@NotNull ConfigNode settings, @NotNull String id, @NotNull WindowMode mode) {
        ApplicationThread.assertUiThread();
        this.settings = settings;
        this.id = id;
        this.mode = mode;
        shell = new Shell(Display.getCurrent(), SWT.SHELL_TRIM);
        uiContext = new ShellContext(shell);
    }

    @NotNull
    protected abstract Control createContent(@NotNull Composite parent);

    /** The toolbar above the content; null for none. */
    @Nullable
    protected Control createToolBar(@NotNull Shell shell) {
        return null;
    }

    /** Runs once the toolbar and the content exist. */
    protected abstract void initialize(Shell shell);

    protected abstract void registerActions(@NotNull Shell shell);

    /** Runs after everything is built, right before the shell opens. */
    protected void shellCreated(@NotNull Shell shell) {
    }

    /** Runs when the shell is disposed. */
    protected void dispose() {
        repositories.clear();
    }

    /** Whether a command of this view is still running. */
    @Override
    public abstract boolean isBusy();

    @NotNull
    public abstract ActivityState getActivityState();

    /** Clears every pane of the view. */
    public abstract void resetViews();

    public abstract boolean isView(@NotNull View view);

    /** The repositories selected in the view. */
    @NotNull
    public abstract Set getSelectedRepositories();

    /**
     * Adds the repositories to the view; selectIfOpen only selects them when all are shown
     * already.
     */
    public abstract void openRepositories(@NotNull Set repositories, boolean expand, boolean selectIfOpen);

    @Override
    public void open() {
        ApplicationThread.assertUiThread();
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        shell.setLayout(layout);
        final Control toolBar = createToolBar(shell);
        if (toolBar != null) {
            toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }
        createContent(shell).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        initialize(shell);
        registerActions(shell);
        shellCreated(shell);
        // The close button asks the view; only close(true) really closes the shell.
        shell.addListener(SWT.Close, event -> {
            event.doit = false;
            close(false);
        });
        shell.addListener(SWT.Dispose, event -> dispose());
        restoreBounds();
        shell.open();
    }

    /**
     * Closes the window; the base class has nothing to confirm, so a subclass that asks first
     * calls this once the close is confirmed.
     */
    protected void close(boolean force) {
        if (shell.isDisposed()) {
            return;
        }
        saveBounds();
        shell.dispose();
    }

    /**
     * Tells callback that the window may close: always when forced or when it shows no
     * repository and runs nothing; while a command runs (busy) the user is asked first, and a no
     * leaves the window open.
     */
    static void confirmClose(@NotNull Collection repositories, boolean busy, boolean exiting, boolean force, @Nullable StartupState startupState,
                             @Nullable Workbench workbench, @NotNull UiContext uiContext, @NotNull Consumer<Boolean> callback) {
        if (force || !busy) {
            callback.accept(true);
            return;
        }
        final String what = exiting ? "exit" : "close the window";
        final String message = repositories.isEmpty()
                ? "A command is still running. Do you want to " + what + " anyway?"
                : "A command is still running for " + repositories.size() + " repositor" + (repositories.size() == 1 ? "y" : "ies") + ". Do you want to " + what + " anyway?";
        if (MessageDialogs.confirm("confirmCloseBusy", "Close", message, null, exiting ? "Exit" : "Close", false, uiContext)) {
            callback.accept(true);
        }
    }

    /**
     * Gives the shell the bounds stored for the view right away, so the panes are built at their
     * stored size; open() applies them again.
     */
    protected void initState() {
        restoreBounds();
    }

    /**
     * Marks the repositories open in the view's mode with the repository manager, which tells its
     * listeners whether each is opened for the first time.
     */
    static void expandRepositories(@NotNull Set repositories, @NotNull RepoLister lister, @NotNull ViewBase view) {
        lister.setOpen(repositories, view.mode, true);
    }

    /**
     * Takes the repositories out of the view and marks them closed in its mode, unless the program
     * ends: they then stay open, for its next start to reopen.
     */
    static void collapseRepositories(@NotNull Set repositories, @NotNull RepoLister lister, @NotNull ViewBase view) {
        final Set<Repository2> closed = new LinkedHashSet<>(repositories);
        closed.retainAll(view.repositories);
        view.repositories.removeAll(closed);
        if (!ApplicationThread.isDisposing()) {
            lister.setOpen(closed, view.mode, false);
        }
    }

    protected void setTitle(@NotNull String title) {
        shell.setText(title);
    }

    @NotNull
    @Override
    public Shell getShell() {
        return shell;
    }

    @NotNull
    @Override
    public UiContext getUiContext() {
        return uiContext;
    }

    @Override
    public void show() {
        Dpi.moveToFront(shell);
    }

    /** A view window shows Git repositories. */
    @Override
    public boolean isGitWindow() {
        return true;
    }

    @Override
    public boolean prefersMercurial() {
        return false;
    }

    /** The view's mode; null once the window is closed. */
    @Nullable
    @Override
    public WindowMode getOptions() {
        return shell.isDisposed() ? null : mode;
    }

    @NotNull
    @Override
    public Set<Repository2> getRepositories() {
        return shell.isDisposed() ? Collections.emptySet() : Collections.unmodifiableSet(repositories);
    }

    /**
     * Opens the repositories in the view (expanded when they are to be shown) and brings the window
     * to front when activate is set.
     */
    @Override
    public void addRepositories(@NotNull Set<Repository2> repositories, boolean activate, boolean showInView) {
        ApplicationThread.assertUiThread();
        this.repositories.addAll(repositories);
        openRepositories(repositories, showInView, activate);
        if (activate) {
            show();
        }
    }

    @NotNull
    @Override
    public WindowKind getKind() {
        return WindowKind.NONE;
    }

    /** A view has no repository folders. */
    @Nullable
    @Override
    public FolderSelection getFolderSelection() {
        return null;
    }

    private void restoreBounds() {
        final ConfigNode node = settings.getChild(id);
        final Object x = node.get("x");
        final Object y = node.get("y");
        final Object width = node.get("width");
        final Object height = node.get("height");
        if (x instanceof Number && y instanceof Number && width instanceof Number && height instanceof Number) {
            shell.setBounds(((Number) x).intValue(), ((Number) y).intValue(), ((Number) width).intValue(), ((Number) height).intValue());
        } else {
            shell.setSize(1000, 700);
        }
    }

    private void saveBounds() {
        final Rectangle bounds = shell.getBounds();
        final ConfigNode node = settings.getChild(id);
        node.put("x", bounds.x);
        node.put("y", bounds.y);
        node.put("width", bounds.width);
        node.put("height", bounds.height);
    }
}
