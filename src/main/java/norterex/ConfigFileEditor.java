/*
 * Edits a config file as plain text. edit reads the file and returns a UI step that either reports
 * the read failure or opens an SWT shell holding the text. Save validates the edited text through
 * the SchemaContext and closes the shell. It then hands the write to the provider's executor,
 * where save writes the file and runs onSave only when the write succeeded.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.IoUtil;
import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits a Git config file as text in a window of its own: Save checks the text against the
 * schema, writes the file and reports it to onSave; Cancel leaves the file as it was.
 */
final class ConfigFileEditor {
    private final Path file;
    private final Runnable onSave;

    ConfigFileEditor(@NotNull Path file, @NotNull AppContext context, @NotNull Runnable onSave) {
        this.file = file;
        this.onSave = onSave;
    }

    /**
     * Reads the file (off the UI thread) and returns the step that shows it in the editor.
     */
    @Nullable
    public UiResult edit(@NotNull ViewContext view, @NotNull SchemaContext schema, @NotNull ServiceProvider provider, @NotNull UiContext uiContext) {
        final String text;
        try {
            // The text is read before the step is returned, so the step that runs later only shows
            // it and needs no file access.
            text = Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The error step reports through the UiContext it is run with, not the uiContext
            // argument of edit.
            return requests -> MessageDialogs.showError("configFileRead", "Edit Config", "The file " + IoUtil.toDisplayString(file) + " could not be read.", e.getMessage(), false, requests);
        }
        return requests -> open(text, schema, provider, requests);
    }

    private void open(@NotNull String text, @NotNull SchemaContext schema, @NotNull ServiceProvider provider, @NotNull UiContext uiContext) {
        final Shell parent = ExternalToolHandlers.getShell(uiContext);
        // Without a parent shell, a top-level shell is made on Display.getCurrent(), which SWT
        // only provides on a UI thread, so the step must run there.
        final Shell shell = parent != null ? new Shell(parent, SWT.SHELL_TRIM) : new Shell(Display.getCurrent(), SWT.SHELL_TRIM);
        shell.setText("Edit Config - " + IoUtil.toDisplayString(file));
        // Two columns: the editor spans both, and Save and Cancel sit side by side below it,
        // pushed right by Save's grabbing cell.
        shell.setLayout(new GridLayout(2, false));
        final Text editor = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        editor.setText(text);
        editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        final Button save = new Button(shell, SWT.PUSH);
        save.setText("Save");
        save.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        final Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        // Cancel only closes the shell; the file is never touched.
        cancel.addListener(SWT.Selection, event -> shell.close());
        save.addListener(SWT.Selection, event -> {
            final String edited = editor.getText();
            final String error = schema.check(edited);
            if (error != null) {
                // A non-null result from the check is the error text; the editor shell stays open,
                // so the user's edits are kept for another try.
                MessageDialogs.showError("configFileInvalid", "Edit Config", "The config is not valid and was not saved.", error, false, new ShellContext(shell));
                return;
            }
            shell.close();
            // Closing first and writing on the executor keeps the UI thread free; the write
            // reports through the UiContext the step was run with.
            provider.getExecutor().execute(() -> save(edited, uiContext));
        });
        shell.setDefaultButton(save);
        shell.setSize(700, 500);
        shell.open();
    }

    /**
     * Writes the text to the file and tells onSave.
     */
    void save(@NotNull String text, @NotNull UiContext uiContext) {
        try {
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            MessageDialogs.showError("configFileWrite", "Edit Config", "The file " + IoUtil.toDisplayString(file) + " could not be written.", e.getMessage(), false, uiContext);
            // On a failed write onSave is skipped, so listeners never see a save that did not
            // happen.
            return;
        }
        onSave.run();
    }
}
