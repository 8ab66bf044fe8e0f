/*
 * create builds a one-column composite with the label above a wrapping, scrolling input that fills
 * the space. It must run before any other call, since the input is only made there. Each edit
 * tells every listener added through addListener about this field, so a checker bound by register
 * can check again. getText turns blank input into null, and setText turns null into empty.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled multi-line text input of a dialog; blank text counts as no text.
 */
final class TextEditorField implements ValidatableEditor {
    private final List<EditorListener> listeners = new ArrayList<>();
    /**
     * Null until create runs; isActive reports false then.
     */
    private Text text;

    @NotNull
    Control create(@NotNull Composite parent, @NotNull String label) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        new Label(composite, SWT.NONE).setText(label);
        text = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.addListener(SWT.Modify, event -> {
            // Loops over a copy, so a listener may add listeners while it is being told.
            for (EditorListener listener : new ArrayList<>(listeners)) {
                listener.editorChanged(this);
            }
        });
        return composite;
    }

    /** Focuses the input once it is shown. */
    void configure(@NotNull UiContext ui) {
        text.setFocus();
    }

    void register(@NotNull EditorRegistrar registrar, @NotNull EditorChecker checker) {
        registrar.registerCheckingEditor(this, checker);
    }

    /** Null when the text is blank. */
    @Nullable
    String getText() {
        final String value = text.getText();
        // Input of only spaces or line breaks gives null; other text is returned with its
        // surrounding white space kept.
        return value.isBlank() ? null : value;
    }

    void setText(@Nullable String value) {
        text.setText(value != null ? value : "");
    }

    void selectAll() {
        text.selectAll();
    }

    @Override
    public boolean isActive() {
        return text != null && !text.isDisposed();
    }

    @Override
    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }
}
