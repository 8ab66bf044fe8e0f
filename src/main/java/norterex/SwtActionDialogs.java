/*
 * Implements the actions' dialogs with SWT. Confirmations and plain messages go to MessageDialogs,
 * while text input, file picking and choosing an option build their own shells. Each custom dialog
 * is made by createDialog and given OK and Cancel by addButtons. It then blocks in run's nested
 * event loop until it is closed, and the OK handler copies the answer into a one-element array
 * that the method returns. A method called off the UI thread runs itself again there through
 * ApplicationThread.syncCall.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions' questions as SWT dialogs, modal over the window of the UI context; asked from
 * another thread, they are shown on the UI thread and the caller waits for the answer.
 */
public final class SwtActionDialogs implements ActionDialogs {

    @Override
    public boolean confirm(@NotNull String title, @NotNull String message, @NotNull String okLabel, @NotNull UiContext uiContext) {
        return MessageDialogs.confirm("action", title, message, null, okLabel, false, uiContext);
    }

    @Nullable
    @Override
    public String askText(@NotNull String title, @NotNull String message, @NotNull String initial, @NotNull UiContext uiContext) {
        // SWT widgets may only be touched on the UI thread, so the call is repeated there and its
        // answer returned.
        if (!ApplicationThread.isCurrent()) {
            return ApplicationThread.syncCall(() -> askText(title, message, initial, uiContext), null);
        }
        // The one-element array lets the OK lambda store the answer. It stays null on Cancel or
        // when the window is closed, so null means no answer.
        final String[] result = new String[1];
        final Shell dialog = createDialog(title, message, uiContext);
        final Text text = new Text(dialog, SWT.SINGLE | SWT.BORDER);
        text.setText(initial);
        text.selectAll();
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addButtons(dialog, () -> result[0] = text.getText());
        run(dialog);
        return result[0];
    }

    @Nullable
    @Override
    public Path askFile(@NotNull String title, boolean save, @NotNull UiContext uiContext) {
        if (!ApplicationThread.isCurrent()) {
            return ApplicationThread.syncCall(() -> askFile(title, save, uiContext), null);
        }
        final Shell parent = getShell(uiContext);
        // Without a live parent shell, a temporary shell owns the file dialog and is disposed in
        // finally. A borrowed parent is left open.
        final Shell owner = parent != null ? parent : new Shell(Display.getCurrent());
        try {
            final FileDialog dialog = new FileDialog(owner, save ? SWT.SAVE : SWT.OPEN);
            dialog.setText(title);
            final String file = dialog.open();
            return file != null ? Path.of(file) : null;
        } finally {
            if (parent == null) {
                owner.dispose();
            }
        }
    }

    @Override
    public int choose(@NotNull String title, @NotNull String message, @NotNull List<String> options, int preselected, @NotNull UiContext uiContext) {
        if (!ApplicationThread.isCurrent()) {
            return ApplicationThread.syncCall(() -> choose(title, message, options, preselected, uiContext), -1);
        }
        // -1 is the answer for Cancel or closing. It is also the answer for OK when no radio
        // button is checked, as when preselected is -1 and the user picks nothing.
        final int[] result = {-1};
        final Shell dialog = createDialog(title, message, uiContext);
        final List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            final Button button = new Button(dialog, SWT.RADIO);
            button.setText(options.get(i));
            // Only the option at preselected starts checked; an index outside 0..size-1 leaves all
            // of them unchecked.
            button.setSelection(i == preselected);
            buttons.add(button);
        }
        addButtons(dialog, () -> {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).getSelection()) {
                    result[0] = i;
                }
            }
        });
        run(dialog);
        return result[0];
    }

    @Override
    public void showMessage(@NotNull String title, @NotNull String message, @NotNull UiContext uiContext) {
        MessageDialogs.showMessage("action", title, message, null, false, uiContext);
    }

    @Override
    public void showError(@NotNull String title, @NotNull String message, @NotNull UiContext uiContext) {
        MessageDialogs.showError("action", title, message, null, false, uiContext);
    }

    @Nullable
    private static Shell getShell(@NotNull UiContext uiContext) {
        // Only a ShellContext whose shell is not disposed supplies a parent. Otherwise null makes
        // the callers fall back to a shell on the current display.
        return uiContext instanceof ShellContext context && !context.getShell().isDisposed() ? context.getShell() : null;
    }

    @NotNull
    private static Shell createDialog(@NotNull String title, @NotNull String message, @NotNull UiContext uiContext) {
        final Shell parent = getShell(uiContext);
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open, with or without a parent.
        final Shell dialog = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
                : new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        dialog.setText(title);
        dialog.setLayout(new GridLayout(1, false));
        new Label(dialog, SWT.WRAP).setText(message);
        return dialog;
    }

    /**
     * OK runs onOk and closes the dialog; Cancel only closes it.
     */
    private static void addButtons(@NotNull Shell dialog, @NotNull Runnable onOk) {
        final Composite bar = new Composite(dialog, SWT.NONE);
        bar.setLayout(new GridLayout(2, true));
        bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        final Button ok = new Button(bar, SWT.PUSH);
        ok.setText("OK");
        // onOk runs before close, while the widgets it reads are still undisposed.
        ok.addListener(SWT.Selection, event -> {
            onOk.run();
            dialog.close();
        });
        final Button cancel = new Button(bar, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, event -> dialog.close());
        // Making OK the default button lets Enter accept the dialog.
        dialog.setDefaultButton(ok);
    }

    private static void run(@NotNull Shell dialog) {
        final Display display = dialog.getDisplay();
        // pack sizes the shell to its contents. The loop then dispatches events until OK or Cancel
        // disposes the shell, so the caller resumes only after the answer is set.
        dialog.pack();
        dialog.open();
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
