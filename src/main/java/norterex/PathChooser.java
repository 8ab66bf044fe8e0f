/*
 * Builds a three-column row of label, editable drop-down and Browse button, and reports every text
 * change of the drop-down to the registered editor listeners. A path reaches the field by typing,
 * by picking one of the recent paths added at construction, or through the directory dialog, which
 * writes its choice back with setPath; all three end in the same Modify event. getPath reads the
 * current text on demand, so the field keeps no path of its own.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.miratra.io.IoUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field for a directory: typed in, picked from the recent paths of its list, or chosen
 * with the Browse button. It is its own editor for the dialog's validation.
 */
public final class PathChooser implements ValidatableEditor {
    /**
     * Copy-on-write so that fireChanged can iterate while a listener is added during notification.
     */
    private final List<EditorListener> listeners = new CopyOnWriteArrayList<>();
    private final Composite control;
    private final Combo combo;

    public PathChooser(@NotNull String label, @NotNull List<Path> recentPaths, @NotNull String browseTitle, @NotNull Shell shell, @NotNull Composite parent) {
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(3, false));
        new Label(control, SWT.NONE).setText(label);
        combo = new Combo(control, SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (Path path : recentPaths) {
            combo.add(path.toString());
        }
        // Modify also fires on setText, so a Browse choice notifies listeners just as typing does.
        combo.addListener(SWT.Modify, event -> fireChanged());
        final Button browse = new Button(control, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, event -> {
            final DirectoryDialog dialog = new DirectoryDialog(shell);
            dialog.setText(browseTitle);
            // The dialog opens at whatever is currently typed.
            dialog.setFilterPath(combo.getText());
            final String chosen = dialog.open();
            // Null means the dialog was cancelled; the field then stays unchanged.
            if (chosen != null) {
                setPath(Path.of(chosen));
            }
        });
    }

    @NotNull
    public Control getControl() {
        return control;
    }

    @NotNull
    public ValidatableEditor getEditor() {
        return this;
    }

    /**
     * The path entered, null when the field is empty or holds no path.
     */
    @Nullable
    public Path getPath() {
        final String text = combo.getText().strip();
        return text.isEmpty() ? null : IoUtil.toPath(text);
    }

    public void setPath(@NotNull Path path) {
        combo.setText(path.toString());
    }

    @Override
    public boolean isActive() {
        // The disposed check comes first because SWT throws when isEnabled is asked of a disposed
        // widget.
        return !combo.isDisposed() && combo.isEnabled();
    }

    @Override
    public void addListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        for (EditorListener listener : listeners) {
            listener.editorChanged(this);
        }
    }
}
