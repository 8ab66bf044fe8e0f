package norterex;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SWT UI thread: the thread that created the {@link Display} and runs its event loop. There
 * is one, set up by {@link #create(Display)}; getMain, getDefault, getInstance, current and
 * getCurrent all return it. The static helpers hand work to it from any thread; work for an owner
 * (a widget) is dropped once the owner is disposed.
 */
public final class ApplicationThread {
    private static volatile ApplicationThread main;
    private static final ColorCache colorCache = new ColorCache();

    private final Display display;
    private final Thread thread;
    private final UiContext uiContext = new UiContext() {
    };

    /** Set when the display starts to dispose; disposing it again from then on does nothing. */
    private volatile boolean disposing;

    private ApplicationThread(@NotNull Display display) {
        this.display = display;
        this.thread = display.getThread();
        display.addListener(SWT.Dispose, event -> disposing = true);
    }

    /**
     * Makes the display's thread the application's UI thread.
     */
    @NotNull
    public static ApplicationThread create(@NotNull Display display) {
        main = new ApplicationThread(display);
        return main;
    }

    public static ApplicationThread getMain() {
        return main;
    }

    /** Whether the display is being disposed: the program ends. */
    public static boolean isDisposing() {
        return main != null && main.disposing;
    }

    public static ApplicationThread getDefault() {
        return getMain();
    }

    public static ApplicationThread getInstance() {
        return getMain();
    }

    public static ApplicationThread current() {
        return getMain();
    }

    public static ApplicationThread getCurrent() {
        return getMain();
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }

    /**
     * The parent for dialogs that belong to no particular window.
     */
    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }

    /**
     * The active shell, else the first open one; null when no window is open.
     */
    @Nullable
    public Shell getMainWindow() {
        return callOnUi(() -> {
            final Shell active = display.getActiveShell();
            if (active != null) {
                return active;
            }
            final Shell[] shells = display.getShells();
            return shells.length > 0 ? shells[0] : null;
        }, null);
    }

    /**
     * True while the UI thread's display is alive.
     */
    public static boolean isActive() {
        final ApplicationThread app = main;
        return app != null && !app.display.isDisposed();
    }

    /**
     * True when called on the UI thread.
     */
    public static boolean isCurrent() {
        final ApplicationThread app = main;
        return app != null && Thread.currentThread() == app.thread;
    }

    /**
     * Dispatches events until the display is disposed.
     */
    public static void runEventLoop() {
        final Display display = main.display;
        while (!display.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Disposes the display, which ends {@link #runEventLoop()}. From another thread the disposal
     * is handed to the UI thread without waiting, so a caller that exits right after sets the
     * exit code before the event loop's thread can.
     */
    public static void dispose() {
        final ApplicationThread app = main;
        if (app == null || app.display.isDisposed() || app.disposing) {
            return;
        }
        if (isCurrent()) {
            app.display.dispose();
        } else {
            asyncExec(app.display::dispose);
        }
    }

    public static void shutdown() {
        dispose();
    }

    /**
     * Runs the runnable on the UI thread later; nothing happens once the display is gone.
     */
    public static void asyncExec(@NotNull Runnable runnable) {
        final ApplicationThread app = main;
        if (app != null && !app.display.isDisposed()) {
            try {
                app.display.asyncExec(runnable);
            } catch (org.eclipse.swt.SWTException e) {
                // disposed meanwhile
            }
        }
    }

    /**
     * Like {@link #asyncExec(Runnable)}, but skipped when owner is a disposed widget when its turn
     * comes.
     */
    public static void asyncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(() -> {
            if (!(owner instanceof Widget widget) || !widget.isDisposed()) {
                runnable.run();
            }
        });
    }

    public static void invokeLater(@NotNull Runnable runnable) {
        asyncExec(runnable);
    }

    public static void invokeLater(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void invokeLaterIn(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void runLater(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void runAsync(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void post(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    /**
     * Runs after the events already queued, including those queued by {@link #post}.
     */
    public static void postDeferred(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(() -> asyncExec(runnable, owner));
    }

    /**
     * Runs the runnable on the UI thread at once when called there, else queued.
     */
    public static void runOnUi(@NotNull Runnable runnable) {
        if (isCurrent()) {
            runnable.run();
        } else {
            asyncExec(runnable);
        }
    }

    public static void runOnDisplay(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    /**
     * Runs the runnable on the UI thread after the delay in milliseconds.
     */
    public static void runDelayed(int delayMs, @NotNull Runnable runnable) {
        asyncExec(() -> main.display.timerExec(delayMs, runnable));
    }

    /**
     * Runs the runnable on the UI thread and waits for it; on the UI thread it runs at once.
     */
    public static void syncExec(@NotNull Runnable runnable) {
        syncCall(() -> {
            runnable.run();
            return null;
        }, null);
    }

    /**
     * Runs the callable on the UI thread and returns its value; gives def when the display is
     * gone. An exception of the callable is thrown to the caller.
     */
    public static <T> T syncCall(@NotNull Callable<T> callable, T def) {
        final ApplicationThread app = main;
        if (app == null || app.display.isDisposed()) {
            return def;
        }
        if (isCurrent()) {
            return callChecked(callable);
        }
        final AtomicReference<T> result = new AtomicReference<>(def);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        try {
            app.display.syncExec(() -> {
                try {
                    result.set(callable.call());
                } catch (Throwable t) {
                    failure.set(t);
                }
            });
        } catch (org.eclipse.swt.SWTException e) {
            // disposed meanwhile
            return def;
        }
        if (failure.get() != null) {
            sneakyThrow(failure.get());
        }
        return result.get();
    }

    public static <T> T callOnUi(@NotNull Callable<T> callable, T def) {
        return syncCall(callable, def);
    }

    public static <T> T call(@NotNull Callable<T> callable) {
        return syncCall(callable, null);
    }

    public static <T> T compute(@NotNull Callable<T> callable) {
        return syncCall(callable, null);
    }

    /**
     * Like {@link #compute(Callable)}, but gives null without calling when owner is a disposed
     * widget.
     */
    public static <T> T compute(@NotNull Callable<T> callable, @Nullable Object owner) {
        return syncCall(() -> owner instanceof Widget widget && widget.isDisposed() ? null : callable.call(), null);
    }

    /**
     * Dispatches the events queued so far; only on the UI thread.
     */
    public static void flush() {
        if (isCurrent()) {
            final Display display = main.display;
            while (!display.isDisposed() && display.readAndDispatch()) {
                // next event
            }
        }
    }

    public static void beep() {
        asyncExec(() -> main.display.beep());
    }

    /**
     * Thread checks are on when Java assertions are enabled for this class.
     */
    public static boolean areChecksEnabled() {
        boolean enabled = false;
        //noinspection AssertWithSideEffects
        assert enabled = true;
        return enabled;
    }

    /**
     * Fails unless called on the UI thread (when checks are enabled).
     */
    public static void assertUiThread() {
        if (areChecksEnabled() && isActive() && !isCurrent()) {
            throw new IllegalStateException("not on the UI thread: " + Thread.currentThread().getName());
        }
    }

    public static void assertThread() {
        assertUiThread();
    }

    /**
     * Events reach the code on two threads: the UI thread (tables, panels) and the repository's
     * refresh queue (the log cache updates the commit net there), so no one thread is asserted.
     */
    public static void assertEventThread() {
    }

    public static void checkThread() {
        assertUiThread();
    }

    public static void checkUiThread() {
        assertUiThread();
    }

    /**
     * Fails when called on the UI thread (when checks are enabled).
     */
    public static void assertBackgroundThread() {
        if (areChecksEnabled() && isCurrent()) {
            throw new IllegalStateException("on the UI thread");
        }
    }

    public static void assertOffUiThread() {
        assertBackgroundThread();
    }

    public static void assertNotUiThread() {
        assertBackgroundThread();
    }

    /**
     * The GTK version SWT runs on, "major.minor.micro"; "0" off GTK.
     */
    @NotNull
    public static String getGtkVersion() {
        final String version = System.getProperty("org.eclipse.swt.internal.gtk.version");
        return version != null ? version : "0";
    }

    /**
     * The GTK theme name SWT reports; empty when unknown.
     */
    @NotNull
    public static String getGtkTheme() {
        final String theme = System.getProperty("org.eclipse.swt.internal.gtk.theme");
        return theme != null ? theme : "";
    }

    private static <T> T callChecked(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            sneakyThrow(e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    /**
     * The colours made on the UI thread, shared by all windows.
     */
    @NotNull
    public static ColorCache getColorCache() {
        return colorCache;
    }
}
