package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog asking for one text, e.g. a branch name, with optional proposals to pick the text
 * from, a choice among fixed values and check-box options. Confirming runs the input through
 * {@link #validateInput}; a rejected input shows the rejection's message and keeps the dialog open,
 * an accepted one closes it and runs the callback.
 */
class InputDialog {
    private final String initialText;
    private final String id;
    private final Image icon;
    private final String title;
    private final String message;
    private final UiContext uiContext;
    private final List<String> proposals = new ArrayList<>();
    private final List<String> optionLabels = new ArrayList<>();
    private final List<Boolean> options = new ArrayList<>();
    private String choiceLabel;
    private String[] choices;
    private String choice;
    private String text;

    InputDialog(@Nullable String initialText, @NotNull String id, @Nullable Image icon, @NotNull String title, @NotNull String message,
                @NotNull UiContext uiContext) {
        this.initialText = initialText != null ? initialText : "";
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.uiContext = uiContext;
        this.text = this.initialText;
    }

    /** Values the user can pick the text from. */
    void setProposals(@NotNull List<String> values) {
        proposals.clear();
        proposals.addAll(values);
    }

    /** A check box under the text; returns its index for {@link #isOptionSelected}. */
    int addOption(@NotNull String label, boolean selected) {
        optionLabels.add(label);
        options.add(selected);
        return options.size() - 1;
    }

    boolean isOptionSelected(int index) {
        return options.get(index);
    }

    /** A fixed choice under the text; the first value is preselected. */
    void setChoices(@NotNull String label, @NotNull String... values) {
        this.choiceLabel = label;
        this.choices = values;
        this.choice = values[0];
    }

    @Nullable
    String getChoice() {
        return choice;
    }

    /** The text as it was confirmed (the initial text before). */
    @NotNull
    String getText() {
        return text;
    }

    protected TextControl createTextControl(String value, Composite parent) {
        final org.eclipse.swt.widgets.Text widget = new org.eclipse.swt.widgets.Text(parent, SWT.BORDER | SWT.SINGLE);
        widget.setText(value);
        widget.selectAll();
        widget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return new TextControl(widget);
    }

    /**
     * Rejects an input by throwing; the exception's message (or a general one) is shown.
     */
    protected void validateInput(@Nullable String text, @NotNull String initialText) throws EditorRejectedException {
        if (text == null || text.trim().isEmpty()) {
            throw new EditorRejectedException();
        }
    }

    /**
     * Checks the input as {@link #validateInput} does, for a confirmation that comes without the
     * dialog; returns the message of a rejection, null when the input is accepted.
     */
    @Nullable
    String check(@Nullable String value) {
        try {
            validateInput(value, initialText);
            return null;
        } catch (EditorRejectedException e) {
            return e.getMessage() != null ? e.getMessage() : "Please enter a valid value.";
        }
    }

    /**
     * Shows the dialog on the UI thread and waits; the callback runs when an accepted input is
     * confirmed.
     */
    void open(@NotNull Callback callback) {
        final Shell parent = uiContext instanceof ShellContext shellContext && !shellContext.getShell().isDisposed() ? shellContext.getShell() : null;
        final Display display = parent != null ? parent.getDisplay() : Display.getCurrent();
        final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
                : new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText(title);
        shell.setData("id", id);
        if (icon != null) {
            shell.setImage(icon);
        }
        shell.setLayout(new GridLayout(1, false));
        new Label(shell, SWT.WRAP).setText(message);
        final TextControl textControl = createTextControl(initialText, shell);
        if (!proposals.isEmpty()) {
            final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
            list.setItems(proposals.toArray(new String[0]));
            final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            data.heightHint = 120;
            list.setLayoutData(data);
            list.addListener(SWT.Selection, e -> {
                if (list.getSelectionIndex() >= 0) {
                    textControl.getTextWidget().setText(list.getItem(list.getSelectionIndex()));
                }
            });
        }
        Combo combo = null;
        if (choices != null) {
            final Composite row = new Composite(shell, SWT.NONE);
            row.setLayout(new GridLayout(2, false));
            new Label(row, SWT.NONE).setText(choiceLabel);
            combo = new Combo(row, SWT.READ_ONLY);
            combo.setItems(choices);
            combo.select(0);
        }
        final List<Button> checks = new ArrayList<>();
        for (int i = 0; i < optionLabels.size(); i++) {
            final Button check = new Button(shell, SWT.CHECK);
            check.setText(optionLabels.get(i));
            check.setSelection(options.get(i));
            checks.add(check);
        }
        final Label error = new Label(shell, SWT.WRAP);
        error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        final Button ok = new Button(buttons, SWT.PUSH);
        ok.setText("OK");
        final Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        final boolean[] confirmed = {false};
        final Combo choiceCombo = combo;
        ok.addListener(SWT.Selection, e -> {
            final String value = textControl.getTextWidget().getText();
            final String rejection = check(value);
            if (rejection != null) {
                error.setText(rejection);
                shell.layout(true, true);
                return;
            }
            text = value;
            if (choiceCombo != null) {
                choice = choiceCombo.getText();
            }
            for (int i = 0; i < checks.size(); i++) {
                options.set(i, checks.get(i).getSelection());
            }
            confirmed[0] = true;
            shell.close();
        });
        cancel.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(ok);
        shell.setSize(Math.max(420, shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 20);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        if (confirmed[0]) {
            callback.call();
        }
    }
}
