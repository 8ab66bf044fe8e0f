package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal SWT dialog: an image, a message, details, the content of a subclass and a button bar.
 * {@link #open()} returns the code it was closed with (-1 when the window was closed). The OK
 * action saves the editors' values ({@link #saveChanges()}) and closes with {@link #OK}.
 */
public abstract class AbstractDialog {
    public static final int CANCEL = -1;
    public static final int OK = 0;

    private String title;
    private final String message;
    private final String details;
    private final Image image;
    protected final UiContext context;
    private final Shell shell;
    private int code = CANCEL;
    private LoggingInit okAction;

    protected AbstractDialog(int style, @NotNull String title, @Nullable String message, @Nullable String details, @Nullable Image image, @NotNull UiContext uiContext) {
        this.title = title;
        this.message = message;
        this.details = details;
        this.image = image;
        this.context = uiContext;
        final Display display = Display.getDefault();
        final Shell parent = display.getActiveShell();
        shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL) : new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }

    /**
     * Sets the window title (the constructor's title until then).
     */
    public final void setTitle(@NotNull String title) {
        this.title = title;
    }

    /**
     * The action of the OK button: {@link #okPressed()}.
     */
    @NotNull
    public final LoggingInit getOkAction() {
        if (okAction == null) {
            okAction = new LoggingInit("OK") {
                @Override
                protected void perform() {
                    okPressed();
                }
            };
        }
        return okAction;
    }

    @NotNull
    public final Shell getDialogShell() {
        return shell;
    }

    @NotNull
    public final Shell getShell() {
        return shell;
    }

    @NotNull
    public final Shell getWidget() {
        return shell;
    }

    /**
     * Builds the window, shows it and runs the event loop until it is closed.
     */
    public int open() {
        shell.setText(title);
        shell.setLayout(new GridLayout(2, false));
        final Label imageLabel = new Label(shell, SWT.NONE);
        imageLabel.setImage(image);
        imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 2));
        final Label messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setText(message != null ? message : "");
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        final Label detailsLabel = new Label(shell, SWT.WRAP);
        detailsLabel.setText(details != null ? details : "");
        detailsLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        new Label(shell, SWT.NONE);
        final Control content = createControl(shell);
        if (content != null) {
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        }
        resetEditor();
        final DialogComposite bar = new DialogComposite(shell);
        final DialogLayout layout = new DialogLayout();
        bar.setLayout(layout.grid);
        bar.setLayoutData(new GridData(SWT.END, SWT.END, true, false, 2, 1));
        final Button defaultButton = createButtons(bar, layout);
        if (defaultButton != null) {
            shell.setDefaultButton(defaultButton);
        }
        shell.addListener(SWT.Close, event -> onClose(code));
        onShellCreated(shell);
        shell.pack();
        // Read before open: opening may already run events that close the shell.
        final Display display = shell.getDisplay();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return code;
    }

    /**
     * Closes the window with the code that {@link #open()} returns.
     */
    public void close(int code) {
        this.code = code;
        if (!shell.isDisposed()) {
            shell.close();
        }
    }

    /**
     * The part between the message and the buttons; none by default.
     */
    @Nullable
    protected Control createControl(@NotNull Composite parent) {
        return null;
    }

    /**
     * Fills the editors of the content from the dialog's values; runs once the content exists.
     */
    protected void resetEditor() {
    }

    /**
     * Takes the values of the editors as the dialog's result; runs when OK is pressed.
     */
    protected void saveChanges() {
    }

    protected void okPressed() {
        saveChanges();
        close(OK);
    }

    /**
     * Adds the buttons and returns the default one; by default OK and Cancel.
     */
    @Nullable
    protected Button createButtons(@NotNull DialogComposite parent, @NotNull DialogLayout layout) {
        final Button ok = addActionButton(getOkAction(), ButtonRole.AFFIRMATION, parent, layout);
        addButton("Cancel", CANCEL, ButtonRole.CANCEL, parent, layout);
        return ok;
    }

    protected void onShellCreated(@NotNull Shell shell) {
    }

    protected void onClose(int code) {
    }

    /**
     * A button that closes the dialog with the code.
     */
    @NotNull
    protected final Button addButton(@NotNull String text, int code, @NotNull ButtonRole role, @NotNull DialogComposite parent, @NotNull DialogLayout layout) {
        final Button button = newButton(text, parent, layout);
        button.addListener(SWT.Selection, event -> close(code));
        return button;
    }

    /**
     * A button that triggers the action and follows its text and enabled state.
     */
    @NotNull
    protected final Button addActionButton(@NotNull LoggingInit action, @NotNull ButtonRole role, @NotNull DialogComposite parent, @NotNull DialogLayout layout) {
        final Button button = newButton(action.getName(), parent, layout);
        button.setEnabled(action.isEnabled());
        button.addListener(SWT.Selection, event -> action.trigger());
        action.addPropertyListener(property -> {
            if (!button.isDisposed()) {
                button.setEnabled(action.isEnabled());
                button.setText(action.getName());
                parent.layout();
            }
        });
        return button;
    }

    @NotNull
    private static Button newButton(@Nullable String text, @NotNull DialogComposite parent, @NotNull DialogLayout layout) {
        layout.addColumn();
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text != null ? text : "");
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        return button;
    }
}
