package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog to pick a commit from an embedded list of the repository's recent commits
 * ({@link EditorView}). The subclass adds its buttons, checks the selection, and closes the
 * dialog with {@link #finish}; {@link #show} then runs the callback.
 */
public abstract class CommitDialog extends AbstractDialog {
    /** The buttons the subclass adds; disabled with the list while the dialog closes. */
    protected final List<Button> buttonGroup = new ArrayList<>();
    private final TitleBar titleBar = new TitleBar();
    private final EditorView view = new EditorView();
    private final List<Control> controls = new ArrayList<>();
    @Nullable
    private final LogEntry selectedEntry;
    private LoggingInit cancelButton;
    private Button defaultButton;
    private Label hint;
    private int width = SWT.DEFAULT;
    private int height = SWT.DEFAULT;

    /**
     * @param selectedEntry the commit selected when the list opens, if any
     */
    protected CommitDialog(@NotNull ScannedRepo repo, @NotNull String id, @NotNull String title, @Nullable String description,
                           @Nullable Image image, @Nullable LogEntry selectedEntry, @NotNull UiContext ui) {
        super(SWT.NONE, title, description, null, image, ui);
        this.selectedEntry = selectedEntry;
    }

    /** Opens the dialog and runs the callback if it was closed through {@link #finish}. */
    public final void show(@NotNull Callback callback) {
        if (open() != CANCEL) {
            callback.call();
        }
    }

    /** Rejects a selection the subclass cannot take; its message is shown below the list. */
    protected void checkSelection(@NotNull DialogSelection selection) throws EditorRejectedException {
    }

    /** Called when the commits may have changed, e.g. when the dialog becomes active again. */
    public void editorChanged(@NotNull EditorChange event) {
        reload();
    }

    protected abstract void addButtons(@NotNull ButtonBar buttons);

    /** Called when the selection changes, with whether {@link #checkSelection} accepts it. */
    protected void updateButtons(boolean enabled) {
    }

    /** The action a double-click on a commit triggers. */
    @NotNull
    protected abstract LoggingInit getDefaultButton();

    @NotNull
    public final TitleBar getTitleBar() {
        return titleBar;
    }

    @NotNull
    public final EditorView getView() {
        return view;
    }

    /** The size of the commit list. */
    public final void setSize(@NotNull String key, int width, int height, @NotNull ViewContext viewContext) {
        this.width = width;
        this.height = height;
    }

    @NotNull
    public final LoggingInit getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new LoggingInit("Cancel") {
                @Override
                protected void perform() {
                    onButtonPressed(CANCEL);
                }
            };
        }
        return cancelButton;
    }

    public final void setDefaultButton(@NotNull Button button) {
        defaultButton = button;
    }

    /** The label above the list and the list. */
    @NotNull
    protected final Control createContent(@NotNull Composite parent) {
        final Composite composite = Layouts.createComposite(parent);
        titleBar.label = new Label(composite, SWT.NONE);
        titleBar.label.setText(titleBar.text);
        final Table table = view.create(composite);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = width;
        data.heightHint = height;
        table.setLayoutData(data);
        controls.add(table);
        hint = new Label(composite, SWT.WRAP);
        Layouts.configure(hint);
        view.addSelectionListener(this::selectionChanged);
        view.addOpenListener(() -> getDefaultButton().trigger());
        parent.getShell().addListener(SWT.Activate, event -> editorChanged(new EditorChange(view)));
        return composite;
    }

    /** The controls that {@link #setEnabledState} turns on and off with the list. */
    protected final void setControlsFrom(@NotNull List<? extends Control> buttons) {
        controls.addAll(buttons);
    }

    protected final void setEnabledState(boolean enabled) {
        for (Control control : controls) {
            if (!control.isDisposed()) {
                control.setEnabled(enabled);
            }
        }
    }

    protected final void reload() {
        view.reload();
    }

    /** Closes the dialog with the code through {@link #onButtonPressed}. */
    protected final void finish(int code) {
        onButtonPressed(code);
    }

    protected void onButtonPressed(int buttonId) {
        close(buttonId);
    }

    @Override
    protected void resetEditor() {
        if (selectedEntry != null) {
            view.select(selectedEntry.commitId());
        }
        selectionChanged();
    }

    @Override
    @Nullable
    protected final Button createButtons(@NotNull DialogComposite parent, @NotNull DialogLayout layout) {
        addButtons(new ButtonBar(this, parent, layout));
        return defaultButton;
    }

    private void selectionChanged() {
        boolean accepted = true;
        String message = "";
        try {
            checkSelection(new DialogSelection(view.getSelectedItems()));
        } catch (EditorRejectedException e) {
            accepted = false;
            message = e.getMessage();
        }
        if (hint != null && !hint.isDisposed()) {
            hint.setText(message);
        }
        updateButtons(accepted);
    }

    /**
     * The label above the commit list.
     */
    public static final class TitleBar {
        private String text = "";
        private Label label;

        public void setLabel(@NotNull String text) {
            this.text = text;
            if (label != null && !label.isDisposed()) {
                label.setText(text);
            }
        }
    }
}
