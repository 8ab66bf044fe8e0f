/*
 * The composite itself is the field: a two-column row with the label and a bordered single-line
 * input that create builds. Each change to the input tells every listener about this field, so a
 * dialog's checks run again. isActive counts a disabled or disposed input as inactive. getText
 * returns the raw input, and getTextOrNull returns it stripped or null.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
 * A labelled single-line text input of a dialog; it is its own editor for the dialog's checks.
 */
final class TextField extends Composite implements ValidatableEditor {
    /**
     * Copy-on-write, so a listener added while listeners are being told does not disturb the loop
     * in progress.
     */
    private final List<EditorListener> listeners = new CopyOnWriteArrayList<>();
    private final Text text;

    private TextField(@NotNull String label, @NotNull Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        new Label(this, SWT.NONE).setText(label);
        text = new Text(this, SWT.SINGLE | SWT.BORDER);
        // Takes spare width but not height; the hint sets the preferred width to 360 pixels.
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 360;
        text.setLayoutData(data);
        text.addListener(SWT.Modify, event -> {
            for (EditorListener listener : listeners) {
                listener.editorChanged(this);
            }
        });
    }

    @NotNull
    static TextField create(@NotNull String label, @NotNull Composite parent) {
        return new TextField(label, parent);
    }

    /** The text input itself. */
    @NotNull
    Control getControl() {
        return text;
    }

    @NotNull
    String getText() {
        return text.getText();
    }

    /** The text, null when it is blank. */
    @Nullable
    String getTextOrNull() {
        // Stripped first, so "  a " gives "a" and all-space input gives null.
        final String value = text.getText().strip();
        return value.isEmpty() ? null : value;
    }

    void setText(@NotNull String value) {
        text.setText(value);
    }

    @Override
    public boolean isActive() {
        return !text.isDisposed() && text.isEnabled();
    }

    @Override
    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }
}
