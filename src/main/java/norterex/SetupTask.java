/*
 * Builds a modal licence dialog on the calling thread's display and runs its own event loop until
 * the shell is disposed, then returns whether a licence was accepted. Register passes the pasted
 * text to the manager as UTF-8 bytes, and Request sends the trimmed name and e-mail. Both hand the
 * manager's result to finish, which closes the dialog on success and otherwise shows the problem
 * in the status label. The done flag is shared between the listeners and the value open returns.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * The licence dialog: paste a licence and register it, or ask the licence server for a
 * non-commercial licence with name and e-mail. It ends with a stored valid licence (true) or when
 * cancelled (false).
 */
public class SetupTask {
    private final LicenseManager manager;
    private final String title;
    private final String message;
    private final String email;
    /**
     * Set only by finish on success; it stays false after Cancel or any other close of the window.
     */
    private boolean done;

    public SetupTask(@NotNull LicenseManager manager, @NotNull String title, @NotNull String message, @Nullable String email) {
        this.manager = manager;
        this.title = title;
        this.message = message;
        this.email = email;
    }

    /**
     * Shows the dialog modally and waits for it; only on the UI thread.
     */
    public boolean open() {
        // Display.getCurrent is the display of the calling thread, and the loop below dispatches
        // that same display's events.
        final Display display = Display.getCurrent();
        final Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(title);
        shell.setLayout(new GridLayout(2, false));
        label(shell, message, 2);

        label(shell, "License:", 2);
        final Text licenseText = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        final GridData licenseData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        licenseData.widthHint = 460;
        licenseData.heightHint = 120;
        licenseText.setLayoutData(licenseData);

        label(shell, "Name:", 1);
        final Text nameText = field(shell, null);
        label(shell, "E-mail:", 1);
        final Text emailText = field(shell, email);

        final Label status = label(shell, "", 2);
        final Button request = button(shell, "Request Non-Commercial License");
        final Button register = button(shell, "Register");
        final Button cancel = button(shell, "Cancel");

        register.addListener(SWT.Selection, e -> finish(shell, status, manager.applyLicense(licenseText.getText().getBytes(StandardCharsets.UTF_8), false)));
        // Name and e-mail are trimmed, so spaces around pasted text do not reach the request.
        request.addListener(SWT.Selection, e -> finish(shell, status, manager.requestLicense(nameText.getText().trim(), emailText.getText().trim())));
        cancel.addListener(SWT.Selection, e -> shell.close());
        // Enter in the single-line name or e-mail field triggers Register.
        shell.setDefaultButton(register);

        shell.pack();
        shell.open();
        // A nested event loop: open blocks here while still dispatching events, until a listener
        // closes and so disposes the shell; done then holds the outcome.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return done;
    }

    private void finish(@NotNull Shell shell, @NotNull Label status, @Nullable String error) {
        // Success needs both a null error and a status that no longer requires setup; a null error
        // on its own keeps the dialog open.
        if (error == null && !manager.getStatus().requiresSetup()) {
            done = true;
            shell.close();
            return;
        }
        // Without an error string, the manager's description of its status is shown instead; the
        // relayout lets the wrapping label grow to fit the new text.
        status.setText(error != null ? error : LicenseManager.describe(manager.getStatus()));
        shell.layout(true);
    }

    @NotNull
    private static Label label(@NotNull Shell shell, @NotNull String text, int columns) {
        final Label label = new Label(shell, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1));
        return label;
    }

    @NotNull
    private static Text field(@NotNull Shell shell, @Nullable String value) {
        final Text text = new Text(shell, SWT.BORDER);
        text.setText(value != null ? value : "");
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    @NotNull
    private static Button button(@NotNull Shell shell, @NotNull String text) {
        final Button button = new Button(shell, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
        return button;
    }
}
