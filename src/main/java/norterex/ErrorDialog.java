package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modeless error window with a message, details and the buttons added to it. It opens on the
 * next turn of the UI thread's event loop; the close handler gets the index of the button pressed,
 * or -1 when the window was closed otherwise (or by its timeout).
 */
public final class ErrorDialog {
    private final String id;
    private final String title;
    private final String message;
    private final String details;
    private final List<String> buttons = new ArrayList<>();
    private IntConsumer closeHandler = index -> { };
    private int timeoutSeconds;
    private Shell shell;
    private int result = -1;
    private int icon = SWT.ICON_ERROR;

    private ErrorDialog(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.details = details;
    }

    /**
     * Must run on the UI thread, which opens the window once the caller returned to the event loop.
     */
    @NotNull
    public static ErrorDialog create(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, boolean detailsFromProgram, @NotNull UiContext context) {
        final ErrorDialog dialog = new ErrorDialog(id, title, message, details);
        ApplicationThread.asyncExec(dialog::open);
        return dialog;
    }

    /**
     * Shows a warning unless the user turned it off: flags.isFlag(key, true) says whether to show
     * it, and the "Don't show again" button clears that flag.
     */
    public static void show(int icon, @NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details,
                            @NotNull RepositoryRef flags, @NotNull String key, @NotNull Object parent) {
        if (!flags.isFlag(key, true)) {
            return;
        }
        final ErrorDialog dialog = new ErrorDialog(id, title, message, details);
        dialog.icon = icon;
        dialog.addButton("OK");
        dialog.addButton("Don't show again");
        dialog.setCloseHandler(index -> {
            if (index == 1) {
                flags.setFlag(key, false);
            }
        });
        ApplicationThread.asyncExec(dialog::open);
    }

    public void addButton(@NotNull String label) {
        buttons.add(label);
    }

    public void setCloseHandler(@NotNull IntConsumer handler) {
        closeHandler = handler;
    }

    /**
     * Called with the index of the chosen button, or -1, once the window is closed.
     */
    public void onClose(@NotNull ErrorDialogAction action) {
        setCloseHandler(action::run);
    }

    /**
     * Opens the window (create already scheduled it) and calls action when it is closed.
     */
    public void show(@NotNull ErrorDialogAction action) {
        onClose(action);
    }

    /**
     * Opens the window (create already scheduled it). Links in the text are shown as plain text,
     * so handlers is not asked to open them.
     */
    public void show(@NotNull ProgressDialog progress, @NotNull Handlers handlers) {
        ApplicationThread.asyncExec(this::open);
    }

    /**
     * The system icon shown (SWT.ICON_ERROR unless set).
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Closes the window by itself after that many seconds (0: never).
     */
    public void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    private void open() {
        if (shell != null) {
            return;
        }
        LogFactory.getLogger("norterex.dialogs").info(id + ": " + message);
        final Display display = Display.getCurrent();
        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.ON_TOP);
        shell.setText(title);
        shell.setLayout(new GridLayout(1, false));
        final Label icon = new Label(shell, SWT.NONE);
        icon.setImage(display.getSystemImage(this.icon));
        final Label text = new Label(shell, SWT.WRAP);
        text.setText(details != null ? message + "\n\n" + details : message);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final List<String> labels = buttons.isEmpty() ? List.of("OK") : buttons;
        final org.eclipse.swt.widgets.Composite row = new org.eclipse.swt.widgets.Composite(shell, SWT.NONE);
        row.setLayout(new GridLayout(labels.size(), true));
        row.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        for (int i = 0; i < labels.size(); i++) {
            final int index = i;
            final Button button = new Button(row, SWT.PUSH);
            button.setText(labels.get(i));
            button.addListener(SWT.Selection, event -> {
                result = index;
                shell.close();
            });
        }
        shell.addListener(SWT.Dispose, event -> closeHandler.accept(result));
        shell.pack();
        shell.open();
        if (timeoutSeconds > 0) {
            display.timerExec(timeoutSeconds * 1000, () -> {
                if (!shell.isDisposed()) {
                    shell.close();
                }
            });
        }
    }
}
