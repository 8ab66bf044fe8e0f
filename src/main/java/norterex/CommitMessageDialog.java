package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit dialog: the commit message (the repository's draft at first) and the option to
 * amend the last commit instead, which puts that commit's message in when the field is still
 * the draft. Modal over the window; Commit is enabled while the message is not blank.
 */
final class CommitMessageDialog {
    private final String title;
    private final String draft;
    @Nullable
    private final String lastMessage;
    private final UiContext uiContext;

    private String message;
    private boolean amend;

    /** lastMessage is the message of HEAD, null where nothing can be amended (no commit yet). */
    CommitMessageDialog(@NotNull String title, @NotNull String draft, @Nullable String lastMessage, @NotNull UiContext uiContext) {
        this.title = title;
        this.draft = draft;
        this.lastMessage = lastMessage;
        this.uiContext = uiContext;
    }

    /** Shows the dialog until the user commits (true) or cancels (false). */
    boolean open() {
        final Shell parent = uiContext instanceof ShellContext context && !context.getShell().isDisposed() ? context.getShell() : null;
        final Shell dialog = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL)
                : new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        dialog.setText(title);
        dialog.setLayout(new GridLayout(1, false));
        new Label(dialog, SWT.NONE).setText("Commit message:");
        final Text text = new Text(dialog, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        text.setText(draft);
        final GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
        textData.widthHint = 480;
        textData.heightHint = 160;
        text.setLayoutData(textData);
        final Button amendBox = new Button(dialog, SWT.CHECK);
        amendBox.setText("Amend last commit");
        amendBox.setEnabled(lastMessage != null);
        amendBox.addListener(SWT.Selection, event -> {
            if (amendBox.getSelection() && lastMessage != null && text.getText().trim().equals(draft.trim())) {
                text.setText(lastMessage);
            }
        });
        final Composite bar = new Composite(dialog, SWT.NONE);
        bar.setLayout(new GridLayout(2, true));
        bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        final Button commit = new Button(bar, SWT.PUSH);
        commit.setText("Commit");
        commit.setEnabled(!draft.isBlank());
        text.addListener(SWT.Modify, event -> commit.setEnabled(!text.getText().isBlank()));
        final boolean[] confirmed = new boolean[1];
        commit.addListener(SWT.Selection, event -> {
            message = text.getText().trim();
            amend = amendBox.getSelection();
            confirmed[0] = true;
            dialog.close();
        });
        final Button cancel = new Button(bar, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, event -> dialog.close());
        dialog.pack();
        dialog.open();
        final Display display = dialog.getDisplay();
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return confirmed[0];
    }

    /** The message the user committed with. */
    String getMessage() {
        return message;
    }

    boolean isAmend() {
        return amend;
    }
}
